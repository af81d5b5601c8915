/*
 * Clears every pixel bit that is not set in the mask, with a default mask of 0xff00ffff.
 */
package com.hv.galsarel.proto.picasso;

/** A point transformation that ANDs every pixel with a mask, keeping only the mask's bits. */
public class MaskTransformation extends PointTransformation {
    private int mask;
    public MaskTransformation() {
        // The default keeps alpha, green and blue and zeroes red: 0xFF336699 becomes 0xFF006699.
        this(0xff00ffff);
    }
    public MaskTransformation(int mask) {
        canFilterIndexColorModel = true;
        setMask(mask);
    }
    /**
     * Returns this so calls can be chained.
     */
    public MaskTransformation setMask(int mask) {
        this.mask = mask;
        return this;
    }
    public int getMask() {
        return mask;
    }
    @Override
    public int filterRGB(int x, int y, int rgb) {
        return this.mask & rgb;
    }

    @Override
    public String toString() {
        return "Mask";
    }

    @Override
    public String key() {
        // The mask is part of the key so different masks give different keys; it prints in signed
        // decimal, the default as -16711681.
        return MaskTransformation.class.getCanonicalName() + "-" + mask;
    }
}
