package app.resources;

import com.hv.galsarel.R;

/**
 * Default resource ids of the fragment bases.
 */
public final class ResourceIds {
    /** The navigation icon of a screen that names none of its own: back. */
    public static final int DEFAULT_RES_ID = R.drawable.ic_arrow_back_black_24dp;

    private ResourceIds() {
    }
}
