package com.hv.galsarel.proto.picasso;

import android.graphics.Bitmap;

import com.squareup.picasso.Transformation;

/**
 * A Picasso transformation that maps each pixel on its own through {@link #filterRGB}.
 */
public abstract class PointTransformation implements Transformation {

    /** Set by subclasses whose filter does not depend on the pixel's position. */
    protected boolean canFilterIndexColorModel;

    public abstract int filterRGB(int x, int y, int rgb);

    @Override
    public Bitmap transform(Bitmap source) {
        int width = source.getWidth();
        int height = source.getHeight();
        int[] pixels = new int[width * height];
        source.getPixels(pixels, 0, width, 0, 0, width, height);
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                int i = y * width + x;
                pixels[i] = filterRGB(x, y, pixels[i]);
            }
        }
        Bitmap result = Bitmap.createBitmap(pixels, width, height, Bitmap.Config.ARGB_8888);
        if (result != source) {
            source.recycle();
        }
        return result;
    }
}
