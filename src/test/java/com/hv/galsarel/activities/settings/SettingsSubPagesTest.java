package com.hv.galsarel.activities.settings;

import static org.junit.Assert.assertEquals;

import android.graphics.Color;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.hv.galsarel.proto.prefs.Prefs;

import app.billing.PurchaseRecord;
import app.build.BuildInfo;
import app.theme.ThemeHelper;
import billing.store.BillingPrefsStore;
import com.hv.galsarel.translations.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Sub-pages doing their one job: the about page shows the build number; the theme page applies a
 * free theme and keeps premium themes locked for a free user, and applies a premium theme for a
 * paid one.
 */
@RunWith(RobolectricTestRunner.class)
public class SettingsSubPagesTest {

    @Test
    public void aboutPageShowsTheBuildNumber() {
        SettingsAboutActivity activity = Robolectric.buildActivity(SettingsAboutActivity.class).setup().get();

        View row = SettingsActivityTest.findRow(activity.findViewById(com.hv.galsarel.base.R.id.recycler),
                activity.getString(R.string.settings_build_version));

        android.widget.TextView badge = row.findViewById(com.hv.galsarel.base.R.id.rightBadge);
        assertEquals(BuildInfo.versionName(), badge.getText().toString());
    }

    @Test
    public void freeUserGetsFreeThemesOnly() {
        SettingsThemeColorActivity activity = Robolectric.buildActivity(SettingsThemeColorActivity.class).setup().get();
        RecyclerView grid = themeGrid(activity);
        // Cells: the free themes 0, 4, 8, 16, then the premium ones from 3 on.
        grid.getChildAt(4).performClick();
        assertEquals(0, Prefs.getInstance(activity).getThemeV2());

        grid.getChildAt(1).performClick();
        assertEquals(4, Prefs.getInstance(activity).getThemeV2());
    }

    @Test
    public void paidUserPicksAPremiumThemeAndTheScreenTakesItsColour() {
        PurchaseRecord paid = new PurchaseRecord("test", 1L);
        paid.isValid = "{}";
        paid.signature = "signature";
        new BillingPrefsStore(RuntimeEnvironment.getApplication()).put(true, paid);
        SettingsThemeColorActivity activity = Robolectric.buildActivity(SettingsThemeColorActivity.class).setup().get();

        themeGrid(activity).getChildAt(4).performClick();

        assertEquals(3, Prefs.getInstance(activity).getThemeV2());
        assertEquals(Color.parseColor("#4050B6"),
                ThemeHelper.getThemeAttrColor(activity, com.hv.galsarel.base.R.attr.theme_primary));
    }

    private static RecyclerView themeGrid(SettingsThemeColorActivity activity) {
        RecyclerView list = activity.findViewById(com.hv.galsarel.base.R.id.recycler);
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(20000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 20000);
        for (int i = 0; i < list.getChildCount(); i++) {
            View cell = list.getChildAt(i).findViewById(com.hv.galsarel.base.R.id.recycler);
            if (cell instanceof RecyclerView) {
                return (RecyclerView) cell;
            }
        }
        throw new AssertionError("no theme grid");
    }
}
