package com.hv.galsarel.proto.explore.proto;

import com.hv.galsarel.proto.explore.items.ExploreItemProto;

/**
 * Adds nothing to ExploreItemProto and serves as a plain item type.
 */
public class ExploreBasicItem extends ExploreItemProto {

}
