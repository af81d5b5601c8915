/*
 * Mutable start-up holder: favourites count starts at zero, new-user flag at false.
 */
package com.hv.galsarel.proto;

public class AppInitInfo {

    public int favCount = 0;
    public boolean isNewUser = false;

}
