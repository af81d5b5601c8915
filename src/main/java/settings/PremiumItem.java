package settings;

import android.content.Intent;
import android.view.View;

import com.hv.galsarel.activities.PremiumInfoActivity;
import com.hv.galsarel.translations.R;

import items.TextItem;

class PremiumItem extends TextItem {
    private final SupportUsFragment fragment;

    PremiumItem(final SupportUsFragment fragment) {
        this.fragment = fragment;
    }

    /**
     * Fixed id 101. SupportUsFragment.refreshItems removes the row by this value once premium is
     * active.
     */
    @Override
    public Long getItemId() {
        return Long.valueOf(101);
    }

    @Override
    public int getSpanSize() {
        return R.string.buy_premium;
    }

    @Override
    public View.OnClickListener getClickListener() {
        return v -> {
            // Premium is re-checked on click, so a tap on a row not yet removed opens nothing.
            if (fragment.isAdded() && fragment.getActivity() != null && !fragment.isPremiumActive()) {
                fragment.startActivity(new Intent(fragment.getActivity(), PremiumInfoActivity.class));
            }
        };
    }
}
