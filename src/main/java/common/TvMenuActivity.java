package common;

import com.hv.galsarel.proto.ActivityThemed;

/**
 * Base of the TV screens with the top menu (dashboard, buy premium): the navigation type and a
 * hook for a change of the premium state.
 */
public class TvMenuActivity extends ActivityThemed {

    public int getNavigationType() {
        return 1;
    }

    /**
     * Called when the purchase state is known or changes.
     */
    public void onPremiumStatusChanged() {
    }

    @Override
    public void onBillingRefresh() {
        super.onBillingRefresh();
        onPremiumStatusChanged();
    }
}
