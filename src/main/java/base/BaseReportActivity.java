package base;

import android.os.Bundle;

import androidx.fragment.app.FragmentManager;

import com.hv.galsarel.base.R;
import com.hv.galsarel.proto.ActivityThemed;

import app.ads.PopupWindowConfig;
import app.fragments.BaseFragment;

/**
 * Base of the screens that show one fragment, the one createDataSource() gives, in
 * R.id.fragment_container. A fragment already there (after recreation, or put there by
 * createDataSource itself) is kept.
 */
public abstract class BaseReportActivity extends ActivityThemed {

    public abstract BaseFragment createDataSource();

    public boolean showsToolbar() {
        return true;
    }

    public void onPopupConfig(PopupWindowConfig config) {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fragment_host);
        FragmentManager fragmentManager = getSupportFragmentManager();
        BaseFragment fragment = createDataSource();
        fragmentManager.executePendingTransactions();
        if (fragmentManager.findFragmentById(R.id.fragment_container) == null) {
            fragmentManager.beginTransaction().replace(R.id.fragment_container, fragment).commitNow();
        }
    }
}
