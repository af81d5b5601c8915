/*
 * Callback contract signalling that a fragment has finished loading.
 */
package com.hv.galsarel.proto;

public interface FragmentLoadFinish {
    void onFragmentLoadFinish();
}
