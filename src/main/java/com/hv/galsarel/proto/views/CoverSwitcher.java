/*
 * Shows a cover image in one of two identical children of a ViewSwitcher, so a new cover can be
 * loaded into the hidden child and swapped in. Each image view's tag holds the identifier of the
 * cover it shows; showCover compares it with the requested tag and switches only on a change.
 * setCover instead loads the first child directly and clears both tags. ensureViewsCreated
 * rebuilds the children when the image references are missing.
 */
package com.hv.galsarel.proto.views;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.ViewSwitcher;

import com.hv.galsarel.R;

import app.cover.StringUtils;

public class CoverSwitcher extends ViewSwitcher {

    private ImageView frontCover;
    private ImageView backCover;

    private View frontOverlay;
    private View backOverlay;

    public CoverSwitcher(Context context, AttributeSet attrs) {
        super(context, attrs);
        inflateViews(context);
    }

    private synchronized void inflateViews(Context context) {
        LayoutInflater inflater = LayoutInflater.from(context);
        // Both children come from the same layout, so the same ids find the image and overlay in
        // either one.
        View front = inflater.inflate(R.layout.layout_cover_switcher, this, false);
        View back = inflater.inflate(R.layout.layout_cover_switcher, this, false);

        frontCover = front.findViewById(R.id.img_cover);
        backCover = back.findViewById(R.id.img_cover);

        frontOverlay = front.findViewById(R.id.cover_overlay);
        backOverlay = back.findViewById(R.id.cover_overlay);

        addView(front);
        addView(back);
    }

    public void setCover(Bitmap cover) {
        frontCover.setImageBitmap(cover);
        frontCover.setTag(null);
        // The back child is emptied so that a later showCover into it starts from a blank image.
        backCover.setImageBitmap(null);
        backCover.setTag(null);

        // The overlay shows only over a real bitmap.
        frontOverlay.setVisibility(cover == null ? View.GONE : View.VISIBLE);
        backOverlay.setVisibility(View.GONE);

        // The cover just went into the first child, so that child must be the one displayed.
        setDisplayedChild(0);
    }

    public void showCover(Bitmap cover, String coverTag) {
        String visibleTag = (String) getCurrentView().findViewById(R.id.img_cover).getTag();

        // Equal tags, as judged by StringUtils.equalsNullSafe, mean the requested cover is already
        // visible, so nothing is swapped.
        if (!StringUtils.equalsNullSafe(visibleTag, coverTag)) {
            View view = getNextView();

            ImageView current = view.findViewById(R.id.img_cover);
            current.setImageBitmap(cover);
            current.setTag(coverTag);

            view.findViewById(R.id.cover_overlay).setVisibility(cover == null ? View.GONE : View.VISIBLE);

            // Flips to the child just filled; the previously visible child becomes the next one to
            // be reused.
            showNext();
        }
    }

    public void ensureViewsCreated() {
        if (frontCover == null || backCover == null) {
            // Existing children are dropped first so the switcher does not end up holding more
            // than two.
            removeAllViews();
            inflateViews(getContext());
        }
    }

    public void setCurrentTag(String tag) {
        getCurrentView().findViewById(R.id.img_cover).setTag(tag);
    }

    public void setNextTag(String tag) {
        getNextView().findViewById(R.id.img_cover).setTag(tag);
    }

    public void setScaleType(ImageView.ScaleType scaleType) {
        frontCover.setScaleType(scaleType);
        backCover.setScaleType(scaleType);
    }

    public void setupScaleType(boolean widgetShowFull) {
        setScaleType(widgetShowFull ? ImageView.ScaleType.FIT_XY : ImageView.ScaleType.CENTER_CROP);
    }
}
