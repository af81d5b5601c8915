/*
 * Lists 72 int drawable identifiers in three groups of 24 (background, foreground and new
 * background), each group numbered 0 to 23. The private constructor blocks instantiation.
 */
package com.hv.galsarel;

public final class R$drawable {
    /**
     * Within a group, fields are sorted by name as text (0, 1, 10 to 19, 2, 20 to 23, 3 to 9), and
     * values rise by one in that order. The suffix therefore does not map linearly to the value:
     * background_0 to background_9 span 2131231642 to 2131231665.
     */
    public static int ic_launcher_background_0=2131231642;

    public static int ic_launcher_background_1=2131231643;

    public static int ic_launcher_background_10=2131231644;

    public static int ic_launcher_background_11=2131231645;

    public static int ic_launcher_background_12=2131231646;

    public static int ic_launcher_background_13=2131231647;

    public static int ic_launcher_background_14=2131231648;

    public static int ic_launcher_background_15=2131231649;

    public static int ic_launcher_background_16=2131231650;

    public static int ic_launcher_background_17=2131231651;

    public static int ic_launcher_background_18=2131231652;

    public static int ic_launcher_background_19=2131231653;

    /**
     * Here suffix 2 sits twelfth in the sorted order, so its value is 2131231642 + 12 =
     * 2131231654, not the value after suffix 1.
     */
    public static int ic_launcher_background_2=2131231654;

    public static int ic_launcher_background_20=2131231655;

    public static int ic_launcher_background_21=2131231656;

    public static int ic_launcher_background_22=2131231657;

    public static int ic_launcher_background_23=2131231658;

    public static int ic_launcher_background_3=2131231659;

    public static int ic_launcher_background_4=2131231660;

    public static int ic_launcher_background_5=2131231661;

    public static int ic_launcher_background_6=2131231662;

    public static int ic_launcher_background_7=2131231663;

    public static int ic_launcher_background_8=2131231664;

    public static int ic_launcher_background_9=2131231665;

    /**
     * The foreground group starts at 2131231667, so it does not follow straight on from
     * background_9 at 2131231665. Offsets from one group cannot be reused to reach another.
     */
    public static int ic_launcher_foreground_0=2131231667;

    public static int ic_launcher_foreground_1=2131231668;

    public static int ic_launcher_foreground_10=2131231669;

    public static int ic_launcher_foreground_11=2131231670;

    public static int ic_launcher_foreground_12=2131231671;

    public static int ic_launcher_foreground_13=2131231672;

    public static int ic_launcher_foreground_14=2131231673;

    public static int ic_launcher_foreground_15=2131231674;

    public static int ic_launcher_foreground_16=2131231675;

    public static int ic_launcher_foreground_17=2131231676;

    public static int ic_launcher_foreground_18=2131231677;

    public static int ic_launcher_foreground_19=2131231678;

    public static int ic_launcher_foreground_2=2131231679;

    public static int ic_launcher_foreground_20=2131231680;

    public static int ic_launcher_foreground_21=2131231681;

    public static int ic_launcher_foreground_22=2131231682;

    public static int ic_launcher_foreground_23=2131231683;

    public static int ic_launcher_foreground_3=2131231684;

    public static int ic_launcher_foreground_4=2131231685;

    public static int ic_launcher_foreground_5=2131231686;

    public static int ic_launcher_foreground_6=2131231687;

    public static int ic_launcher_foreground_7=2131231688;

    public static int ic_launcher_foreground_8=2131231689;

    public static int ic_launcher_foreground_9=2131231690;

    /**
     * The new-background group starts at 2131231695, after a larger gap from foreground_9 at
     * 2131231690. It has the same 24 suffixes in the same text order.
     */
    public static int ic_launcher_new_background_0=2131231695;

    public static int ic_launcher_new_background_1=2131231696;

    public static int ic_launcher_new_background_10=2131231697;

    public static int ic_launcher_new_background_11=2131231698;

    public static int ic_launcher_new_background_12=2131231699;

    public static int ic_launcher_new_background_13=2131231700;

    public static int ic_launcher_new_background_14=2131231701;

    public static int ic_launcher_new_background_15=2131231702;

    public static int ic_launcher_new_background_16=2131231703;

    public static int ic_launcher_new_background_17=2131231704;

    public static int ic_launcher_new_background_18=2131231705;

    public static int ic_launcher_new_background_19=2131231706;

    public static int ic_launcher_new_background_2=2131231707;

    public static int ic_launcher_new_background_20=2131231708;

    public static int ic_launcher_new_background_21=2131231709;

    public static int ic_launcher_new_background_22=2131231710;

    public static int ic_launcher_new_background_23=2131231711;

    public static int ic_launcher_new_background_3=2131231712;

    public static int ic_launcher_new_background_4=2131231713;

    public static int ic_launcher_new_background_5=2131231714;

    public static int ic_launcher_new_background_6=2131231715;

    public static int ic_launcher_new_background_7=2131231716;

    public static int ic_launcher_new_background_8=2131231717;

    public static int ic_launcher_new_background_9=2131231718;

    /**
     * Private, so the class only serves its static fields.
     */
    private R$drawable() {}
}
