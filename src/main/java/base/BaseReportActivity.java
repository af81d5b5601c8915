package base;

import android.os.Bundle;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.hv.galsarel.base.R;
import com.hv.galsarel.proto.ActivityThemed;

import app.ads.PopupWindowConfig;

/**
 * Base of the settings and report screens: each one names its tab and creates the source of the
 * rows it lists.
 */
public abstract class BaseReportActivity extends ActivityThemed {

    @Nullable
    public Object createDataSource() {
        return null;
    }

    public int getTabId() {
        return 0;
    }

    public boolean showsToolbar() {
        return true;
    }

    public boolean isBottomNavVisible() {
        return false;
    }

    public void onPopupConfig(PopupWindowConfig config) {
    }

    /**
     * A data source that is a fragment is shown in R.id.fragment_container; a fragment already
     * there (after recreation, or put there by createDataSource itself) is kept.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Object source = createDataSource();
        if (source instanceof Fragment) {
            setContentView(R.layout.activity_fragment_host);
            FragmentManager fragmentManager = getSupportFragmentManager();
            fragmentManager.executePendingTransactions();
            if (fragmentManager.findFragmentById(R.id.fragment_container) == null) {
                fragmentManager.beginTransaction().replace(R.id.fragment_container, (Fragment) source).commitNow();
            }
        }
    }
}
