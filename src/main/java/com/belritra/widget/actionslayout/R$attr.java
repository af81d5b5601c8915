/*
 * Holds one int field for each attribute read by ActionsLayout. These are the same values listed
 * in the ActionsLayout array of R$styleable. The private constructor prevents instances.
 */
package com.belritra.widget.actionslayout;

public final class R$attr {
    /**
     * Fields appear in alphabetical name order, and their values rise in that same order.
     */
    public static int itemHeight=2130969409;

    public static int itemHeightToWidth=2130969410;

    public static int itemLayout=2130969417;

    public static int itemPadding=2130969420;

    public static int itemSnapping=2130969432;

    public static int itemWidth=2130969442;

    public static int itemWidthHideFactor=2130969443;

    public static int itemWidthMax=2130969444;

    public static int listPaddingBottom=2130969568;

    public static int listPaddingLeft=2130969569;

    public static int listPaddingLeftExtra=2130969570;

    public static int listPaddingRight=2130969571;

    public static int listPaddingTop=2130969572;

    public static int useLayoutMeasure=2130970508;

    private R$attr() {}
}
