/*
 * Robolectric tests for the settings sub-pages, each building its activity through setup() and
 * then acting on the views the way a user would. Rows in a settings list are found by their title
 * string through SettingsActivityTest.findRow, and the theme grid is reached through themeGrid,
 * which forces a layout so the grid's cells exist. Theme choices are checked through the Prefs
 * singleton and the resolved theme attribute rather than through the views. The privacy test
 * starts on the dashboard and follows each started intent into the next screen, so the screens are
 * built in the order the user would reach them.
 */
package com.hv.galsarel.activities.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Looper;
import android.view.View;

import androidx.appcompat.app.AlertDialog;

import androidx.recyclerview.widget.RecyclerView;

import com.hv.galsarel.activities.AdProvidersListActivity;
import com.hv.galsarel.activities.DashBoardActivity;
import com.hv.galsarel.dialogs.m3.AppAcceptTermsDialog;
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
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;

import testsupport.Views;

/**
 * Sub-pages doing their one job: the about page shows the build number; the theme page applies a
 * free theme and keeps premium themes locked for a free user, and applies a premium theme for a
 * paid one; the privacy page, opened from the first start's terms dialog, opens the ad providers list;
 * the Bluetooth page shows its list once connecting is allowed.
 */
@RunWith(RobolectricTestRunner.class)
public class SettingsSubPagesTest {

    @Test
    public void aboutPageShowsTheBuildNumber() {
        SettingsAboutActivity activity = Robolectric.buildActivity(SettingsAboutActivity.class).setup().get();

        // The build row is looked up by its visible title, so renaming the settings_build_version
        // string changes which row is found.
        View row = SettingsActivityTest.findRow(activity.findViewById(com.hv.galsarel.base.R.id.recycler),
                activity.getString(R.string.settings_build_version));

        android.widget.TextView badge = row.findViewById(com.hv.galsarel.base.R.id.rightBadge);
        // The badge must show exactly BuildInfo.versionName(), not merely contain it.
        assertEquals(BuildInfo.versionName(), badge.getText().toString());
    }

    @Test
    public void freeUserGetsFreeThemesOnly() {
        SettingsThemeColorActivity activity = Robolectric.buildActivity(SettingsThemeColorActivity.class).setup().get();
        // themeGrid forces a full layout first; without it getChildAt would return null for cells
        // that were never laid out.
        RecyclerView grid = themeGrid(activity);
        // Cells: the free themes 0, 4, 8, 16, then the premium ones from 3 on.
        grid.getChildAt(4).performClick();
        assertEquals(0, Prefs.getInstance(activity).getThemeV2());

        // Cell 1 is the free theme 4, which a free user can pick, so the preference changes from 0
        // to 4.
        grid.getChildAt(1).performClick();
        assertEquals(4, Prefs.getInstance(activity).getThemeV2());
    }

    @Test
    public void paidUserPicksAPremiumThemeAndTheScreenTakesItsColour() {
        // A purchase record with a validity payload and a signature, stored before the activity is
        // built, is what makes the user count as paid when the theme page reads billing state in
        // setup().
        PurchaseRecord paid = new PurchaseRecord("test", 1L);
        paid.isValid = "{}";
        paid.signature = "signature";
        new BillingPrefsStore(RuntimeEnvironment.getApplication()).put(true, paid);
        SettingsThemeColorActivity activity = Robolectric.buildActivity(SettingsThemeColorActivity.class).setup().get();

        // The same cell 4 that a free user could not take is now accepted: the stored theme
        // becomes 3.
        themeGrid(activity).getChildAt(4).performClick();

        assertEquals(3, Prefs.getInstance(activity).getThemeV2());
        // The colour check reads the theme_primary attribute from the running activity, proving
        // the chosen theme was applied to the open screen and not only saved.
        assertEquals(Color.parseColor("#4050B6"),
                ThemeHelper.getThemeAttrColor(activity, com.hv.galsarel.base.R.attr.theme_primary));
    }

    @Test
    public void pickingAThemeGivesAViewTaggedForTheBottomHalfLineItsBackground() {
        SettingsThemeColorActivity activity = Robolectric.buildActivity(SettingsThemeColorActivity.class).setup().get();
        View halfLine = new View(activity);
        // The tag is the translated tag_theme_bg_with_bottom_half_line string, so the view must
        // carry that exact text for the theme page to find it.
        halfLine.setTag(activity.getString(R.string.tag_theme_bg_with_bottom_half_line));
        ((android.view.ViewGroup) activity.findViewById(android.R.id.content)).addView(halfLine);

        themeGrid(activity).getChildAt(1).performClick();

        // Only the presence of a background is checked, not its colour.
        assertNotNull(halfLine.getBackground());
    }

    @Test
    public void leavingTheThemePageRightAfterTurningOnDynamicColoursDoesNotCrash() {
        ActivityController<SettingsThemeColorActivity> controller = Robolectric.buildActivity(SettingsThemeColorActivity.class).setup();
        SettingsThemeColorActivity activity = controller.get();
        View row = SettingsActivityTest.findRow(activity.findViewById(com.hv.galsarel.base.R.id.recycler),
                activity.getString(R.string.settings_use_dynamic_colors));
        // The switch inside the row is clicked, not the row itself.
        row.findViewById(com.hv.galsarel.base.R.id.switchButton).performClick();

        // The activity is destroyed at once, before any work the switch posted has run; the 400 ms
        // idle then lets that delayed work run against a destroyed activity, which is where a
        // crash would show.
        controller.pause().stop().destroy();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));

        // Reaching this line means nothing threw, and the dynamic colour preference must still
        // have been saved.
        assertTrue(Prefs.getInstance(activity).isDynamicThemeV2());
    }

    @Test
    public void termsDialogPrivacyButtonOpensThePrivacyPageAndItsAdProvidersList() {
        DashBoardActivity dashboard = Robolectric.buildActivity(DashBoardActivity.class).setup().get();
        // Idling the main looper lets the dashboard's posted work run, so the first-start terms
        // dialog is added under the accept_terms tag before it is looked up.
        shadowOf(Looper.getMainLooper()).idle();
        AppAcceptTermsDialog terms = (AppAcceptTermsDialog) dashboard.getSupportFragmentManager().findFragmentByTag("accept_terms");
        ((AlertDialog) terms.getDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();

        // The privacy page is built from the very intent the dashboard started, so any extras the
        // dialog put on it reach the page.
        Intent privacyIntent = shadowOf(dashboard).getNextStartedActivity();
        SettingsPrivacyActivity privacy = Robolectric.buildActivity(SettingsPrivacyActivity.class, privacyIntent).setup().get();
        // The privacy page's list may be filled by posted work; idling first makes sure the ad
        // providers row exists.
        shadowOf(Looper.getMainLooper()).idle();
        View row = SettingsActivityTest.findRow(privacy.findViewById(com.hv.galsarel.base.R.id.recycler),
                privacy.getString(com.hv.galsarel.base.R.string.activity_ad_providers_list_title));
        assertTrue(row.isShown());
        row.performClick();

        Intent providersIntent = shadowOf(privacy).getNextStartedActivity();
        AdProvidersListActivity providers = Robolectric.buildActivity(AdProvidersListActivity.class, providersIntent).setup().get();
        // The list must be shown, not only inflated: isShown also requires every parent to be
        // visible.
        assertTrue(providers.findViewById(com.hv.galsarel.R.id.main_rv_list).isShown());
    }

    @Test
    public void bluetoothListShowsOnceConnectIsAllowedAfterSeveralRefreshes() {
        ActivityController<SettingsBluetoothActivity> controller =
                Robolectric.buildActivity(SettingsBluetoothActivity.class).setup();
        SettingsBluetoothActivity activity = controller.get();
        String askTitle = activity.getString(R.string.bt_connect_permission_dialog_title);
        // Pausing and resuming triggers the page's permission check again; with BLUETOOTH_CONNECT
        // not yet granted, the ask dialog's title must appear in the window.
        controller.pause().resume();
        assertNotNull(Views.findText(activity.getWindow().getDecorView(), askTitle));

        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.BLUETOOTH_CONNECT);
        // A second pause and resume, after the grant, has to clear the ask dialog and reveal the
        // list.
        controller.pause().resume();

        assertNull(Views.findText(activity.getWindow().getDecorView(), askTitle));
        assertTrue(activity.findViewById(com.hv.galsarel.base.R.id.recycler).isShown());
    }

    /**
     * Measures and lays out the outer settings list at 1080 by 20000 pixels so that it creates
     * views for all its rows, then returns the first row that holds a nested RecyclerView sharing
     * the recycler id. A shorter height could leave the theme grid's row without a view, and the
     * search would end in the AssertionError.
     */
    private static RecyclerView themeGrid(SettingsThemeColorActivity activity) {
        RecyclerView list = activity.findViewById(com.hv.galsarel.base.R.id.recycler);
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(20000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 20000);
        for (int i = 0; i < list.getChildCount(); i++) {
            // findViewById on a row also matches the row itself or any descendant, so the
            // instanceof check keeps only a RecyclerView found this way.
            View cell = list.getChildAt(i).findViewById(com.hv.galsarel.base.R.id.recycler);
            if (cell instanceof RecyclerView) {
                return (RecyclerView) cell;
            }
        }
        throw new AssertionError("no theme grid");
    }
}
