package settings;

import android.view.View;

import com.hv.galsarel.activities.RateAppActivity;
import com.hv.galsarel.activities.RateAppNewActivity;
import com.hv.galsarel.proto.prefs.Prefs;
import com.hv.galsarel.translations.R;

import app.contextmenu.item.MenuItemType7;

class RateAppItem extends MenuItemType7 {
    private final SupportUsFragment fragment;

    RateAppItem(final SupportUsFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public int getDefaultTitleRes() {
        return R.string.settings_rate_app;
    }

    @Override
    public View.OnClickListener getClickListener() {
        return v -> {
            if (fragment.isAdded()) {
                // The review screen depends on the stored type: 0 and 3 open RateAppActivity, and
                // any other value opens RateAppNewActivity. All get the same false and -1L
                // arguments.
                int reviewType = Prefs.getInstance(v.getContext()).getDefaultAppReviewType();
                if (reviewType == 0 || reviewType == 3) {
                    RateAppActivity.start(fragment.getActivity(), false, -1L);
                } else {
                    RateAppNewActivity.start(fragment.getActivity(), false, -1L);
                }
            }
        };
    }
}
