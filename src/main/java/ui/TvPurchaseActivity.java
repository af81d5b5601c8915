package ui;

import com.hv.galsarel.proto.ActivityThemed;

/**
 * Base of the TV screens that show the purchase state (login, premium); the layout variant picks
 * the form of the screen.
 */
public class TvPurchaseActivity extends ActivityThemed {

    public int getLayoutVariant() {
        return 1;
    }
}
