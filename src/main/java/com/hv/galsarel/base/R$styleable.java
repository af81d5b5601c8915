/*
 * Gives each custom view's XML attribute set two kinds of static values: an int array of attribute
 * resource IDs named after the view, and index constants that start with that array's name and
 * hold positions within it. A lookup uses the two together, so CheckableFrameLayout_marked only
 * makes sense against the CheckableFrameLayout array. If an array's length or order changes and
 * its index fields are not renumbered, lookups return a different attribute or run past the end.
 */
package com.hv.galsarel.base;

public final class R$styleable {
    /**
     * Indices are zero-based, and each group runs from 0 to its array's length minus one. For
     * example, SimpleProgress_max = 2 selects the third of the six entries in SimpleProgress.
     */
    public static int CheckableFrameLayout_autocheck = 0;
    public static int CheckableFrameLayout_marked = 1;
    public static int CheckableFrameLayout_populateEnabledState = 2;
    /**
     * These use the same indices and the same array contents as the CheckableFrameLayout group, so
     * both layouts read an identical attribute set.
     */
    public static int CheckableLinearLayout_autocheck = 0;
    public static int CheckableLinearLayout_marked = 1;
    public static int CheckableLinearLayout_populateEnabledState = 2;
    public static int CircleThemeView_borderSize = 0;
    public static int CircleThemeView_colorBorder = 1;
    public static int CircleThemeView_colorCircle = 2;
    public static int CircleThemeView_colorSwitch = 3;
    /**
     * The two Constant layouts each have a single-entry array holding the same value, so 0 is
     * their only valid index.
     */
    public static int ConstantFrameLayout_fixedHeight = 0;
    public static int ConstantRelativeLayout_fixedHeight = 0;
    public static int DiamondView_diamondColor = 0;
    public static int GradientView_gradientFactor = 0;
    public static int GradientView_primaryColor = 1;
    public static int GradientView_secondaryColor = 2;
    public static int ImageViewLogo_playIndicatorBorderSize = 0;
    public static int ImageViewLogo_playIndicatorSize = 1;
    public static int PlaceholderFrame_layoutHeightCorrection = 0;
    /**
     * PlayPauseButton has seven entries. Its playDrawable (5) and stopDrawable (6) hold the same
     * IDs as PlayPauseMiniButton's entries 0 and 1, so a shared attribute sits at different
     * indices in the two groups.
     */
    public static int PlayPauseButton_backgroundColor = 0;
    public static int PlayPauseButton_iconColorTint = 1;
    public static int PlayPauseButton_pauseBarDistance = 2;
    public static int PlayPauseButton_pauseBarHeight = 3;
    public static int PlayPauseButton_pauseBarWidth = 4;
    public static int PlayPauseButton_playDrawable = 5;
    public static int PlayPauseButton_stopDrawable = 6;
    public static int PlayPauseMiniButton_playDrawable = 0;
    public static int PlayPauseMiniButton_stopDrawable = 1;
    public static int ProportionalRelativeLayout_minSize = 0;
    public static int ProportionalRelativeLayout_proportion = 1;
    public static int ProportionalRelativeLayout_proportionOfWidth = 2;
    public static int RecyclerFullViewFrame_useUnderScroll = 0;
    public static int RingThemeView_ringColor = 0;
    public static int RingThemeView_ringWidth = 1;
    public static int ScalableScrollView_itemPadding = 0;
    public static int ScalableScrollView_itemSize = 1;
    public static int SeekBarHv_thumbColor = 0;
    public static int SeekBarHv_thumbDrawable = 1;
    public static int SeekBarHv_thumbSize = 2;
    public static int SimpleProgress_dividerWidth = 0;
    public static int SimpleProgress_leftDivider = 1;
    public static int SimpleProgress_max = 2;
    public static int SimpleProgress_progress = 3;
    public static int SimpleProgress_progressBg = 4;
    public static int SimpleProgress_rightDivider = 5;
    public static int SquaredThemeView_stw_color = 0;
    public static int SquaredThemeView_stw_colorSwitch = 1;
    public static int SquaredThemeView_stw_radius = 2;
    public static int StationItemView_actionLeftViewLayout = 0;
    public static int StationItemView_actionViewLayout = 1;
    public static int SwitchCompatHv_overridePrimaryColor = 0;
    public static int TermsAndPrivacyTextView_linkColor = 0;
    public static int TermsAndPrivacyTextView_showAgreeInfo = 1;
    public static int ThemedButton_bgColor = 0;
    public static int ThemedEditText_bottomLineColor = 0;
    public static int ThemedEditText_bottomLineColorFocused = 1;
    public static int ThemedEditText_bottomLineSize = 2;
    /**
     * ThemedRoundedRect_colorSwitch is 0 here, but its array value matches CircleThemeView's entry
     * at index 3, so an index from one group cannot be reused with another group's array.
     */
    public static int ThemedRoundedRect_colorSwitch = 0;
    public static int ThemedRoundedRect_customColor = 1;
    public static int ThemedRoundedRect_radius = 2;
    /**
     * Each array lists its values in ascending numeric order, and its index fields follow that
     * same order.
     */
    public static int[] CheckableFrameLayout = {2130968666, 2130969592, 2130969869};
    public static int[] CheckableLinearLayout = {2130968666, 2130969592, 2130969869};
    public static int[] CircleThemeView = {2130968721, 2130968908, 2130968910, 2130968967};
    public static int[] ConstantFrameLayout = {2130969255};
    public static int[] ConstantRelativeLayout = {2130969255};
    public static int[] DiamondView = {2130969103};
    public static int[] GradientView = {2130969316, 2130969893, 2130969953};
    public static int[] ImageViewLogo = {2130969863, 2130969864};
    public static int[] PlaceholderFrame = {2130969464};
    public static int[] PlayPauseButton = {2130968669, 2130969359, 2130969847, 2130969848, 2130969849, 2130969862, 2130970073};
    public static int[] PlayPauseMiniButton = {2130969862, 2130970073};
    public static int[] ProportionalRelativeLayout = {2130969723, 2130969898, 2130969899};
    public static int[] RecyclerFullViewFrame = {2130970511};
    public static int[] RingThemeView = {2130969926, 2130969927};
    public static int[] ScalableScrollView = {2130969420, 2130969431};
    public static int[] SeekBarHv = {2130970394, 2130970395, 2130970403};
    public static int[] SimpleProgress = {2130969121, 2130969552, 2130969649, 2130969894, 2130969897, 2130969925};
    public static int[] SquaredThemeView = {2130970076, 2130970077, 2130970078};
    public static int[] StationItemView = {2130968592, 2130968615};
    public static int[] SwitchCompatHv = {2130969826};
    public static int[] TermsAndPrivacyTextView = {2130969560, 2130969992};
    public static int[] ThemedButton = {2130968716};
    public static int[] ThemedEditText = {2130968726, 2130968727, 2130968728};
    public static int[] ThemedRoundedRect = {2130968967, 2130969069, 2130969907};

    /**
     * Private and empty, so the class only serves as a holder of static values.
     */
    private R$styleable() {
    }
}
