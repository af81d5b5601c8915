/*
 * Lists 96 int mipmap identifiers in four groups of 24 (launcher, new launcher, radio icon and
 * radio text), each numbered 0 to 23. The private constructor blocks instantiation.
 */
package com.hv.galsarel;

public final class R$mipmap {
    /**
     * Fields are sorted by name as text, so the suffixes run 0, 1, 10 to 19, 2, 20 to 23, 3 to 9.
     * Values climb by one in that listed order, from 2131820545 to 2131820568 for this group.
     */
    public static int ic_launcher_0=2131820545;

    public static int ic_launcher_1=2131820546;

    public static int ic_launcher_10=2131820547;

    public static int ic_launcher_11=2131820548;

    public static int ic_launcher_12=2131820549;

    public static int ic_launcher_13=2131820550;

    public static int ic_launcher_14=2131820551;

    public static int ic_launcher_15=2131820552;

    public static int ic_launcher_16=2131820553;

    public static int ic_launcher_17=2131820554;

    public static int ic_launcher_18=2131820555;

    public static int ic_launcher_19=2131820556;

    /**
     * Suffix 2 is the twelfth field of the group, giving 2131820545 + 12 = 2131820557. It is not
     * the value right after suffix 1.
     */
    public static int ic_launcher_2=2131820557;

    public static int ic_launcher_20=2131820558;

    public static int ic_launcher_21=2131820559;

    public static int ic_launcher_22=2131820560;

    public static int ic_launcher_23=2131820561;

    public static int ic_launcher_3=2131820562;

    public static int ic_launcher_4=2131820563;

    public static int ic_launcher_5=2131820564;

    public static int ic_launcher_6=2131820565;

    public static int ic_launcher_7=2131820566;

    public static int ic_launcher_8=2131820567;

    public static int ic_launcher_9=2131820568;

    /**
     * Unlike the drawable groups, these groups follow each other without gaps: new_9 is 2131820592
     * and radio_icon_0 is 2131820593.
     */
    public static int ic_launcher_new_0=2131820569;

    public static int ic_launcher_new_1=2131820570;

    public static int ic_launcher_new_10=2131820571;

    public static int ic_launcher_new_11=2131820572;

    public static int ic_launcher_new_12=2131820573;

    public static int ic_launcher_new_13=2131820574;

    public static int ic_launcher_new_14=2131820575;

    public static int ic_launcher_new_15=2131820576;

    public static int ic_launcher_new_16=2131820577;

    public static int ic_launcher_new_17=2131820578;

    public static int ic_launcher_new_18=2131820579;

    public static int ic_launcher_new_19=2131820580;

    public static int ic_launcher_new_2=2131820581;

    public static int ic_launcher_new_20=2131820582;

    public static int ic_launcher_new_21=2131820583;

    public static int ic_launcher_new_22=2131820584;

    public static int ic_launcher_new_23=2131820585;

    public static int ic_launcher_new_3=2131820586;

    public static int ic_launcher_new_4=2131820587;

    public static int ic_launcher_new_5=2131820588;

    public static int ic_launcher_new_6=2131820589;

    public static int ic_launcher_new_7=2131820590;

    public static int ic_launcher_new_8=2131820591;

    public static int ic_launcher_new_9=2131820592;

    /**
     * The radio-icon group covers 2131820593 to 2131820616 in the same text-sorted order.
     */
    public static int ic_launcher_radio_icon_0=2131820593;

    public static int ic_launcher_radio_icon_1=2131820594;

    public static int ic_launcher_radio_icon_10=2131820595;

    public static int ic_launcher_radio_icon_11=2131820596;

    public static int ic_launcher_radio_icon_12=2131820597;

    public static int ic_launcher_radio_icon_13=2131820598;

    public static int ic_launcher_radio_icon_14=2131820599;

    public static int ic_launcher_radio_icon_15=2131820600;

    public static int ic_launcher_radio_icon_16=2131820601;

    public static int ic_launcher_radio_icon_17=2131820602;

    public static int ic_launcher_radio_icon_18=2131820603;

    public static int ic_launcher_radio_icon_19=2131820604;

    public static int ic_launcher_radio_icon_2=2131820605;

    public static int ic_launcher_radio_icon_20=2131820606;

    public static int ic_launcher_radio_icon_21=2131820607;

    public static int ic_launcher_radio_icon_22=2131820608;

    public static int ic_launcher_radio_icon_23=2131820609;

    public static int ic_launcher_radio_icon_3=2131820610;

    public static int ic_launcher_radio_icon_4=2131820611;

    public static int ic_launcher_radio_icon_5=2131820612;

    public static int ic_launcher_radio_icon_6=2131820613;

    public static int ic_launcher_radio_icon_7=2131820614;

    public static int ic_launcher_radio_icon_8=2131820615;

    public static int ic_launcher_radio_icon_9=2131820616;

    /**
     * The radio-text group covers 2131820617 to 2131820640, ending the contiguous run of 96
     * values.
     */
    public static int ic_launcher_radio_text_0=2131820617;

    public static int ic_launcher_radio_text_1=2131820618;

    public static int ic_launcher_radio_text_10=2131820619;

    public static int ic_launcher_radio_text_11=2131820620;

    public static int ic_launcher_radio_text_12=2131820621;

    public static int ic_launcher_radio_text_13=2131820622;

    public static int ic_launcher_radio_text_14=2131820623;

    public static int ic_launcher_radio_text_15=2131820624;

    public static int ic_launcher_radio_text_16=2131820625;

    public static int ic_launcher_radio_text_17=2131820626;

    public static int ic_launcher_radio_text_18=2131820627;

    public static int ic_launcher_radio_text_19=2131820628;

    public static int ic_launcher_radio_text_2=2131820629;

    public static int ic_launcher_radio_text_20=2131820630;

    public static int ic_launcher_radio_text_21=2131820631;

    public static int ic_launcher_radio_text_22=2131820632;

    public static int ic_launcher_radio_text_23=2131820633;

    public static int ic_launcher_radio_text_3=2131820634;

    public static int ic_launcher_radio_text_4=2131820635;

    public static int ic_launcher_radio_text_5=2131820636;

    public static int ic_launcher_radio_text_6=2131820637;

    public static int ic_launcher_radio_text_7=2131820638;

    public static int ic_launcher_radio_text_8=2131820639;

    public static int ic_launcher_radio_text_9=2131820640;

    /**
     * Private, so the class only exposes its static fields.
     */
    private R$mipmap() {}
}
