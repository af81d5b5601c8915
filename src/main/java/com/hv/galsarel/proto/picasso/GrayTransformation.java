/*
 * Darkens a pixel by scaling each RGB channel by 0.25 while leaving its alpha untouched.
 */
package com.hv.galsarel.proto.picasso;

/**
 * Point transformation that darkens every color channel by a fixed scale, keeping alpha.
 */
public class GrayTransformation extends PointTransformation {

    private float scale = 0.25f;

    public GrayTransformation() {
        // The output depends only on rgb, never on x or y.
        canFilterIndexColorModel = true;
    }

    /**
     * Example: 0xFF804020 has channels 128, 64, 32, which become 32, 16, 8, giving 0xFF201008; the
     * cast truncates, so a channel of 3 becomes 0.
     */
    @Override
    public int filterRGB(int x, int y, int rgb) {
        final int a = rgb & 0xff000000;
        int r = (rgb >> 16) & 0xff;
        int g = (rgb >> 8) & 0xff;
        int b = rgb & 0xff;
        r = (int) (r * scale);
        g = (int) (g * scale);
        b = (int) (b * scale);
        return a | (r << 16) | (g << 8) | b;
    }

    @Override
    public String toString() {
        return "Colors/Gray Out";
    }

    @Override
    public String key() {
        return GrayTransformation.class.getCanonicalName();
    }
}
