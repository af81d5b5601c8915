package com.hv.galsarel.proto.explore.proto;

import app.remote2.Station;

/**
 * Adds nothing to the explore item (app.remote2.Station) and serves as a plain item type.
 */
public class ExploreBasicItem extends Station {

}
