/*
 * Shows a fixed, scrollable list of library and artwork credits on a screen with a themed toolbar
 * whose back button closes the activity. onCreate builds the toolbar, then attaches a vertical
 * RecyclerView backed by a LicenseAdapter. The adapter builds its thirty LicenseItem rows once per
 * adapter instance, and LicenseViewHolder binds each row. A tap on a row opens its URL, and one
 * row also gets a long-click handler that writes to Prefs.
 */
package com.hv.galsarel.activities;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.hv.galsarel.proto.prefs.Prefs;

import com.hv.galsarel.R;

import com.hv.galsarel.proto.ActivityThemed;

import app.annotations.ActivityName;

import app.cover.VariousHelper;

import java.util.ArrayList;

import app.theme.ThemeHelper;

/**
 * Only the row titled "androidx" (any case) gets a long-click action; the long click rewrites
 * "startup_tab" in Prefs with the value it already holds, or 0 if none is stored.
 */
@ActivityName(simpleActivityName = "Licenses")
public class LicensesActivity extends ActivityThemed {
    /**
     * Returns true for every instance; nothing in this class reads it.
     */
    public boolean isSimpleActivity() {
        return true;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // super.onCreate runs first so the themed base class is set up before the layout is
        // inflated and its views are looked up.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_licenses);
        // The activity_licenses layout must contain a Toolbar with id simpleToolbar; if it is
        // missing, findViewById returns null and the next line throws a NullPointerException.
        Toolbar toolbar = findViewById(R.id.simpleToolbar);
        toolbar.setTitle(R.string.text_licenses_title);
        toolbar.setNavigationOnClickListener(this::onNavigationClick);
        // The back arrow is tinted with the theme's primary color, and the content description
        // that follows gives accessibility services a label for it.
        toolbar.setNavigationIcon(ThemeHelper.getPrimaryTintedDrawable(this, R.drawable.ic_arrow_back));
        toolbar.setNavigationContentDescription(getResources().getString(R.string.cd_toolbar_nav_back));

        ThemeHelper.applyToolbarStyle(toolbar);

        RecyclerView list = findViewById(R.id.list);
        // With no item animator, the list runs no insert, remove or change animations.
        list.setItemAnimator(null);
        // The divider orientation matches the vertical LinearLayoutManager set on the next line,
        // so a line is drawn between stacked rows.
        list.addItemDecoration(new DividerItemDecoration(this, LinearLayoutManager.VERTICAL));
        list.setLayoutManager(new LinearLayoutManager(this));
        // A new adapter is created on each onCreate, so the list is rebuilt whenever the activity
        // is recreated, for example after rotation.
        list.setAdapter(new LicenseAdapter());
    }

    /**
     * Used as the toolbar's navigation listener; the clicked view is ignored.
     */
    private void onNavigationClick(View view) {
        finish();
    }

    /**
     * Static nested, so the adapter holds no reference to the activity instance.
     */
    private static class LicenseAdapter extends RecyclerView.Adapter<LicenseViewHolder> {

        /**
         * Filled only by the instance initializer below and never changed afterwards, so
         * getItemCount always returns 30.
         */
        private final ArrayList<LicenseItem> licenses = new ArrayList<>();

        {
            // Each array is title, version text and URL, in the order LicenseItem indexes them.
            // The order of these calls is the order shown on screen. The second slot may hold
            // credit or license wording rather than a number, because it is only displayed.
            licenses.add(new LicenseItem(new String[]{"AndroidX", "2.2", "https://developer.android.com/jetpack/androidx"}));
            licenses.add(new LicenseItem(new String[]{"Android Architecture Components", "2.0", "https://developer.android.com/topic/libraries/architecture"}));
            licenses.add(new LicenseItem(new String[]{"Firebase Analytics", "21.1.1", "https://firebase.google.com/"}));
            licenses.add(new LicenseItem(new String[]{"Firebase Messaging", "23.0.6", "https://firebase.google.com/"}));
            licenses.add(new LicenseItem(new String[]{"Firebase Ads", "21.2.0", "https://firebase.google.com/"}));
            licenses.add(new LicenseItem(new String[]{"Firebase App Indexing", "20.0.0", "https://firebase.google.com/"}));
            licenses.add(new LicenseItem(new String[]{"Facebook SDK for Android", "15.1.0", "https://github.com/facebook/facebook-android-sdk"}));
            licenses.add(new LicenseItem(new String[]{"GSON", "2.9.0", "https://github.com/google/gson"}));
            licenses.add(new LicenseItem(new String[]{"Google Mobile Ads Consent SDK", "1.0.8", "https://github.com/googleads/googleads-consent-sdk-android"}));
            licenses.add(new LicenseItem(new String[]{"Material Dialogs", "0.9.6.0", "https://github.com/afollestad/material-dialogs"}));
            licenses.add(new LicenseItem(new String[]{"Android Sliding Up Panel", "3.4.0", "https://github.com/umano/AndroidSlidingUpPanel"}));
            licenses.add(new LicenseItem(new String[]{"OkHttp", "3.12.13", "https://square.github.io/okhttp"}));
            licenses.add(new LicenseItem(new String[]{"Picasso", "2.71828", "https://square.github.io/picasso"}));
            licenses.add(new LicenseItem(new String[]{"Otto", "1.3.8", "https://square.github.io/otto"}));
            licenses.add(new LicenseItem(new String[]{"Disk LRU Cache", "2.0.2", "https://github.com/JakeWharton/DiskLruCache"}));
            licenses.add(new LicenseItem(new String[]{"Spotify Auth Library", "2.0.2", "https://developer.spotify.com/technologies/spotify-android-sdk"}));
            licenses.add(new LicenseItem(new String[]{"Android Playlist File Parser", "1.0.5", "https://github.com/saschpe/android-pls-parser"}));
            licenses.add(new LicenseItem(new String[]{"BugSnag", "5.22.0", "https://www.bugsnag.com/"}));
            licenses.add(new LicenseItem(new String[]{"MaterialDateTimePicker", "4.2.3", "https://github.com/wdullaer/MaterialDateTimePicker"}));
            licenses.add(new LicenseItem(new String[]{"MaterialProgressBar", "1.6.1", "https://github.com/DreaminginCodeZH/MaterialProgressBar"}));
            licenses.add(new LicenseItem(new String[]{"CircularProgressBar", "1.3.0", "https://github.com/castorflex/SmoothProgressBar"}));
            licenses.add(new LicenseItem(new String[]{"AVLoadingIndicatorView", "2.1.3", "https://github.com/wdullaer/MaterialDateTimePicker"}));
            licenses.add(new LicenseItem(new String[]{"Number Picker", "1.0", "https://github.com/sample-dev/NumberPicker"}));
            licenses.add(new LicenseItem(new String[]{"StatFsCompat", "1.0.2", "https://github.com/sample-dev/StatFsCompat"}));
            licenses.add(new LicenseItem(new String[]{"ErrorReportAdapter", "2.1.1", "https://github.com/sample-dev/ErrorReportAdapter"}));
            licenses.add(new LicenseItem(new String[]{"DiscreteSeekBar", "1.0.1", "https://github.com/AnderWeb/discreteSeekBar"}));
            licenses.add(new LicenseItem(new String[]{"VerticalSeekBar", "1.0.0", "https://github.com/h6ah4i/android-verticalseekbar"}));
            licenses.add(new LicenseItem(new String[]{"ToastHandler", "1.2.0", "https://github.com/niharika2810/ToastHandler"}));
            licenses.add(new LicenseItem(new String[]{"Icons pack by Freepik", "Flaticon Basic License", "https://www.flaticon.com/authors/freepik"}));
            licenses.add(new LicenseItem(new String[]{"Christmas silhouettes", "Designed by D3Images / Freepik", "https://www.freepik.com"}));
        }

        @Override
        public LicenseViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // The parent is passed so that its layout params apply, with attachToRoot false
            // because RecyclerView attaches the row itself; passing true would make RecyclerView
            // throw.
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_license, parent, false);
            return new LicenseViewHolder(view);
        }

        @Override
        public void onBindViewHolder(LicenseViewHolder holder, int position) {
            // RecyclerView supplies positions in the range 0 to getItemCount() - 1, so get never
            // goes out of bounds.
            holder.bind(licenses.get(position));
        }

        @Override
        public int getItemCount() {
            return licenses.size();
        }
    }

    /**
     * Caches the two TextViews, so the id lookups happen once per inflated row rather than on
     * every bind.
     */
    private static class LicenseViewHolder extends RecyclerView.ViewHolder {
        private final TextView titleView;
        private final TextView versionView;

        LicenseViewHolder(View itemView) {
            super(itemView);
            // The list_item_license layout must provide views with ids title and version.
            titleView = itemView.findViewById(R.id.title);
            versionView = itemView.findViewById(R.id.version);
        }

        public void bind(LicenseItem item) {
            titleView.setText(item.title);
            versionView.setText(item.version);
            // The click listener is replaced on every bind, so a recycled row never keeps the
            // previous item's URL.
            itemView.setOnClickListener(view -> openLicenseLink(item, view));

            // An exact, case-insensitive match: "AndroidX" passes, but "Android Architecture
            // Components" does not. The else branch must stay, because rows are recycled; without
            // it, a row that once showed "AndroidX" would keep the long-click handler for any item
            // bound later.
            if (item.title.equalsIgnoreCase("androidx")) {
                itemView.setOnLongClickListener(LicenseViewHolder::resetStartupTab);
            } else {
                itemView.setOnLongClickListener(null);
            }
        }

        private void openLicenseLink(LicenseItem item, View view) {
            // The view argument is unused; the row's context comes from versionView instead.
            VariousHelper.openUrl(versionView.getContext(), item.url);
        }

        // Writes the stored startup tab back into the preferences.
        private static boolean resetStartupTab(View view) {
            Prefs preferences = Prefs.get(view.getContext());
            // Example: if "startup_tab" has never been stored, getInt returns 0 and 0 is written,
            // so the key exists after the first long click.
            preferences.putInt("startup_tab", preferences.getInt("startup_tab", 0));
            // Returning true marks the long click as handled, so the row's click listener does not
            // also fire and open the URL.
            return true;
        }
    }

    /**
     * The fields are public and not final, but only the constructor assigns them.
     */
    private static class LicenseItem {
        public String title;
        public String version;
        public String url;

        /**
         * The array needs at least three elements; a shorter one throws
         * ArrayIndexOutOfBoundsException, and any extra elements are ignored.
         */
        LicenseItem(String[] values) {
            title = values[0];
            version = values[1];
            url = values[2];
        }
    }
}
