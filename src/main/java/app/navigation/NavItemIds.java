/*
 * Collects the five bottom-navigation view ids from the resource class as constants.
 */
package app.navigation;

import com.hv.galsarel.base.R;

public @interface NavItemIds {

    int navItem1 = R.id.nav_1;
    int navItem2 = R.id.nav_2;
    int navItem3 = R.id.nav_3;
    int navItem4 = R.id.nav_4;
    int navItem5 = R.id.nav_5;
}
