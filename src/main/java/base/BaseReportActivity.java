package base;

import androidx.annotation.Nullable;

import com.hv.galsarel.proto.ActivityThemed;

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
}
