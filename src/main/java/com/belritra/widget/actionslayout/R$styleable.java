/*
 * Maps each ActionsLayout attribute to its index within the ActionsLayout int array, so a
 * TypedArray built from that array can be read by name.
 */
package com.belritra.widget.actionslayout;

public final class R$styleable {
    /**
     * Indices run from 0 to 13 in alphabetical order of the attribute names.
     */
    public static int ActionsLayout_itemHeight=0;

    public static int ActionsLayout_itemHeightToWidth=1;

    public static int ActionsLayout_itemLayout=2;

    public static int ActionsLayout_itemPadding=3;

    public static int ActionsLayout_itemSnapping=4;

    public static int ActionsLayout_itemWidth=5;

    public static int ActionsLayout_itemWidthHideFactor=6;

    public static int ActionsLayout_itemWidthMax=7;

    public static int ActionsLayout_listPaddingBottom=8;

    public static int ActionsLayout_listPaddingLeft=9;

    public static int ActionsLayout_listPaddingLeftExtra=10;

    public static int ActionsLayout_listPaddingRight=11;

    public static int ActionsLayout_listPaddingTop=12;

    public static int ActionsLayout_useLayoutMeasure=13;

    /**
     * Each position holds the R$attr value for the attribute with that index. For example, index
     * 5, itemWidth, holds 2130969442, which matches R$attr.itemWidth. Reordering the entries would
     * break that pairing.
     */
    public static int[] ActionsLayout={
            2130969409,
            2130969410,
            2130969417,
            2130969420,
            2130969432,
            2130969442,
            2130969443,
            2130969444,
            2130969568,
            2130969569,
            2130969570,
            2130969571,
            2130969572,
            2130970508
    };

    private R$styleable() {}
}
