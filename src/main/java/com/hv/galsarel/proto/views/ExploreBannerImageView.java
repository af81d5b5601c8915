/*
 * Image view whose height follows the aspect ratio of an image size given through setSpecialSize.
 * onMeasure takes the width from the parent's spec, capped by the image width when only a maximum
 * is given, and sets an exact height scaled by the same factor. getSpecialHeight estimates that
 * height ahead of layout from the screen width less twice the banner margin.
 */
package com.hv.galsarel.proto.views;

import android.content.Context;
import android.util.AttributeSet;
import android.util.DisplayMetrics;

import androidx.appcompat.widget.AppCompatImageView;
import com.hv.galsarel.R;

public class ExploreBannerImageView extends AppCompatImageView {

    private int imageWidth = 0;
    private int imageHeight = 0;

    public ExploreBannerImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setSpecialSize(int width, int height) {
        // Layout is requested only when the size really changes.
        final boolean update = width != imageWidth || height != imageHeight;

        this.imageWidth = width;
        this.imageHeight = height;

        if (update) {
            requestLayout();
        }
    }

    public int getSpecialHeight() {
        DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
        int margin = getResources().getDimensionPixelSize(R.dimen.explore_banner_image_margin) * 2;
        int containerWidth = (int) (displayMetrics.widthPixels - margin * 1f);
        // Example: a 1080 px screen with a 16 px margin leaves 1048; a 2000 by 1000 image gets
        // ratio 0.524 and height 524, while an image 600 wide keeps its own height.
        containerWidth = imageWidth > containerWidth ? containerWidth : imageWidth;
        float ratio = containerWidth / (imageWidth * 1f);

        return (int) (imageHeight * ratio);
    }

    public int getSpecialWidth() {
        return imageWidth;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Without a positive image size, the view measures like a normal image view.
        if (imageWidth > 0 && imageHeight > 0) {
            int width;
            int widthMode = MeasureSpec.getMode(widthMeasureSpec);
            int widthSize = MeasureSpec.getSize(widthMeasureSpec);

            if (widthMode == MeasureSpec.EXACTLY) {
                width = widthSize;
            } else if (widthMode == MeasureSpec.AT_MOST) {
                // Example: an 800 by 600 image with at most 400 px available gives width 400,
                // ratio 0.5 and height 300.
                width = Math.min(imageWidth, widthSize);
            } else {
                width = imageWidth;
            }

            float ratio = width / (imageWidth * 1f);
            int height = (int) (imageHeight * ratio);
            heightMeasureSpec = MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY);
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }
}
