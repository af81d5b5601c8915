/*
 * Lets the user add a new user station or edit one passed in through the Intent, from a stream URL
 * and a name. A shared text watcher keeps the save button enabled only while the URL passes
 * isValidUrl. Leaving the URL field or tapping the paste icon starts a NameFetchTask whose result
 * can fill the name field. Saving validates both fields, shows a toolbar spinner and hands off to
 * StationRepository asynchronously. Its callback shows a toast and finishes; for a newly added
 * station it also starts playback.
 */
package com.hv.galsarel.activities;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Patterns;
import android.view.MenuItem;
import android.view.View;
import android.webkit.URLUtil;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.google.android.material.textfield.TextInputLayout;
import com.hv.galsarel.R;
import com.hv.galsarel.proto.data.BaseEntry;

import d9.NameFetchTask;

import app.storage.StationRepository;
import app.storage.Station;

import base.BaseAsyncActivity;

import app.annotations.ActivityName;

import app.cover.ToastUtils;

import java.util.Locale;

import app.player3.ServiceUtil;
import app.player3.StationStartParams;

@ActivityName(simpleActivityName = "Add User Station")
public class UserStationActivity extends BaseAsyncActivity {

    private Button saveButton;
    private EditText urlInput;
    private EditText nameInput;
    /**
     * Null means add mode and non-null means edit mode; this decides the button text, the toolbar
     * title and which repository call onSaveClicked makes.
     */
    private Station station = null;
    private MenuItem loaderItem;
    private NameFetchTask fetchTask;

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);

        saveButton = (Button) findView(R.id.saveButton);
        urlInput = (EditText) findView(R.id.urlInput);
        nameInput = (EditText) findView(R.id.nameInput);
        TextView toolbarTitle = (TextView) findView(R.id.toolbar_title);

        setToolbarTitleView(toolbarTitle);
        setupToolbar();
        urlInput.requestFocus();

        if (bundle == null) {
            // On first creation the station comes from the Intent. On recreation it comes from the
            // bundle, where onSaveInstanceState stored the station with the user's unsaved field
            // text.
            station = getIntent() != null ? BaseEntry.fromIntent(getIntent(), Station.class) : null;
        } else {
            station = BaseEntry.fromBundle(bundle, Station.class);
        }

        if (station != null) {
            urlInput.setText(station.stream_url);
            nameInput.setText(station.name);

            saveButton.setText(R.string.user_station_action_edit_station_save);
            toolbarTitle.setText(R.string.user_station_title_edit_station);
        }

        // Toolbar menu item that holds a progress bar and starts hidden. Only onSaveClicked shows
        // it, and the save callbacks finish the activity instead of hiding it again.
        loaderItem = getToolbar().getMenu().add("Loader");
        loaderItem.setActionView(R.layout.layout_progressbar_white);
        loaderItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        loaderItem.setVisible(false);

        TextWatcher watcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {}

            @Override
            public void afterTextChanged(Editable s) {
                updateSaveButtonState();
            }
        };

        urlInput.addTextChangedListener(watcher);
        nameInput.addTextChangedListener(watcher);

        saveButton.setOnClickListener(this::onSaveClicked);
        urlInput.setOnFocusChangeListener(this::onUrlFocusChanged);

        ((TextInputLayout) findView(R.id.inputUrlContainer)).setEndIconVisible(true);
        ((TextInputLayout) findView(R.id.inputUrlContainer)).setEndIconOnClickListener(this::onPasteClicked);

        // The prefilled text from edit mode was set before the watcher was attached, so the button
        // state has to be computed once here.
        updateSaveButtonState();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Cancels a pending name lookup so its result cannot overwrite nameInput after the screen
        // is left. The field is cleared so the next lookup starts fresh.
        if (fetchTask != null) {
            fetchTask.cancel();
            fetchTask = null;
        }
    }

    @Override
    protected void onSaveInstanceState(final Bundle outState) {
        // Copies the current field text into the station before saving it, so the recreated
        // activity shows the user's edits. In add mode nothing is written here.
        if (station != null) {
            station.name = nameInput.getText().toString();
            station.stream_url = urlInput.getText().toString();
            station.saveToBundle(outState);
        }

        super.onSaveInstanceState(outState);
    }

    @Override
    public boolean isNavigationIconVisible() {
        return true;
    }

    @Override
    public boolean isMiniPlayerEnabled() {
        return false;
    }

    @Override
    public boolean isAdsEnabled() {
        return false;
    }

    @Override
    public boolean isSearchEnabled() {
        return false;
    }

    @Override
    public int getLayoutResId() {
        return R.layout.activity_user_station;
    }

    @Override
    public int getNavigationIconResId() {
        return R.drawable.ic_arrow_back_black_24dp;
    }

    /**
     * The saved station passed in is not used; the method only confirms with a toast and closes.
     */
    private void onStationUpdated(Context context, Station stationData) {
        ToastUtils.showToast(context, R.string.user_station_edit_edit_station_message_saved, false);
        finish();
    }

    private void onStationAdded(Context context, Station stationData) {
        // Playback starts only when the repository returns a station. The toast, RESULT_OK and
        // finish() happen either way, and only this add path sets a result.
        if (stationData != null) {
            ServiceUtil.startForeground(context,
                    new StationStartParams.Builder()
                            .setSource("add_user_station")
                            .setStation(stationData)
                            .build()
            );
        }

        ToastUtils.showToast(context, R.string.user_station_edit_add_station_message_saved, false);
        setResult(RESULT_OK);
        finish();
    }

    private void onSaveClicked(View v) {
        String stationUrl = urlInput.getText().toString().trim();
        String stationName = nameInput.getText().toString();

        if (TextUtils.isEmpty(stationUrl) ||
                !stationUrl.toLowerCase().startsWith("http")) {
            ToastUtils.showToast(getApplicationContext(), R.string.user_station_edit_add_station_message_invalid_url, false);
            urlInput.requestFocus();
            return;
        }

        if (TextUtils.isEmpty(stationName)) {
            ToastUtils.showToast(getApplicationContext(), R.string.user_station_edit_add_station_message_invalid_name, false);
            nameInput.requestFocus();
            return;
        }

        // Disabling the button while the asynchronous save is pending blocks a second insert or
        // update from repeated taps.
        loaderItem.setVisible(true);
        saveButton.setEnabled(false);
        updateButtonStyle(saveButton);

        Context appCtx = getApplicationContext();
        // The callbacks below receive the application context captured here, not the activity.
        StationRepository stationDao = new StationRepository();
        stationDao.setContext(appCtx);

        // Edit mode changes the loaded station in place and updates it. Add mode passes the trimmed
        // URL and the name text to a new insert.
        if (station != null) {
            station.name = stationName;
            station.stream_url = stationUrl;
            stationDao.updateUserStationAsync(station, saved -> onStationUpdated(appCtx, saved));
        } else {
            stationDao.addUserStationAsync(
                    stationUrl,
                    stationName,
                    null,
                    true,
                    "add_user_station",
                    saved -> onStationAdded(appCtx, saved)
            );
        }
    }

    /**
     * The name lookup runs when the URL field loses focus, not on every keystroke.
     */
    private void onUrlFocusChanged(View v, boolean hasFocus) {
        if (!hasFocus) {
            fetchNameFromUrl();
        }
    }

    private void onPasteClicked(View v) {
        ClipboardManager clipboard = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);

        if (clipboard != null) {
            ClipData data = clipboard.getPrimaryClip();
            if (data != null && data.getItemCount() > 0) {
                urlInput.setText(data.getItemAt(0).getText());
            }
            // Runs even if the clipboard held no item, in which case the existing URL text is
            // used.
            fetchNameFromUrl();
        }
    }

    private void fetchNameFromUrl() {
        String url = urlInput.getText().toString().trim();
        if (isValidUrl(url)) {
            // Cancelling the previous task means only the latest lookup can apply its name.
            if (fetchTask != null) {
                fetchTask.cancel();
            }
            fetchTask = new NameFetchTask().start(
                    urlInput.getText().toString(),
                    this::applyFetchedName);

        } else if (!TextUtils.isEmpty(url)) {
            // A long toast is shown only for non-empty text that fails validation; an empty field
            // is ignored without a message.
            ToastUtils.showToast(this, R.string.user_station_edit_add_station_message_invalid_url_format, true);
        }
    }

    private boolean isValidUrl(String url) {
        if (URLUtil.isHttpUrl(url) || URLUtil.isHttpsUrl(url)) {
            try {
                return Patterns.WEB_URL.matcher(url).matches();
            } catch (Exception ignore) {
                return false;
            }
        }
        return false;
    }

    private void applyFetchedName(NameFetchTask.Result result) {
        // A failed lookup or an empty name leaves whatever the user typed untouched.
        if (result != null && !TextUtils.isEmpty(result.name)) {
            nameInput.setText(result.name);
        }
    }

    /**
     * Passing a null station opens the screen in add mode. A non-null station is written into the
     * Intent, and onCreate reads it back for edit mode.
     */
    public static void launchForResult(Fragment fragment, int requestCode, Station station) {
        Intent intent = new Intent(fragment.getActivity(), UserStationActivity.class);
        if (station != null) {
            station.saveToIntent(intent);
        }
        fragment.startActivityForResult(intent, requestCode);
    }

    private void updateSaveButtonState() {
        String url = urlInput.getText().toString().trim().toLowerCase(Locale.US);
        saveButton.setEnabled(isValidUrl(url));
        updateButtonStyle(saveButton);
    }
}
