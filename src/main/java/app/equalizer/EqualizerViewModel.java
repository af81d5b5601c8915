/*
 * Keeps the equalizer screen's state: which profile is selected, the list of saved profiles and
 * the band values being edited. The selected id lives in prefs under "player_equalizer_profile",
 * and -1 stands for the user profile. loadProfiles reads the store asynchronously and puts a user
 * entry first, built from "custom_"-prefixed settings, then posts the list to LiveData. Band load
 * and save use prefix "" when a stored profile is selected (id >= 0) and "custom_" for the user
 * profile. saveBandSettings also updates the user entry in the list.
 */
package app.equalizer;

import android.app.Application;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.MutableLiveData;

import com.hv.galsarel.proto.data.BaseEntry;
import com.hv.galsarel.proto.prefs.Prefs;
import com.hv.galsarel.translations.R;

import java.util.ArrayList;

import app.player3.EqualizerSettings;

import app.storage.EqualizerProfileItem;
import app.storage.ProfilesDao;

public class EqualizerViewModel extends AndroidViewModel {
    private final Prefs prefs;
    private final ProfilesDao profileStore;

    private final MutableLiveData<ArrayList<EqualizerProfileItem>> profiles = new MutableLiveData<>();
    private Long selectedProfileId;

    public EqualizerViewModel(@NonNull Application application) {
        super(application);
        prefs = Prefs.getInstance(application);
        selectedProfileId = prefs.getLong("player_equalizer_profile", -1L);
        profileStore = new ProfilesDao();
        profileStore.setContext(application);
        loadProfiles();
    }

    private void loadProfiles() {
        // The callback may get a null cursor. In that case an empty list is still posted, so
        // observers always receive a value.
        profileStore.selectAsyncThread(null, null, "sort ASC", cursor -> {
            ArrayList<EqualizerProfileItem> profiles = new ArrayList<>();
            if (cursor != null) {
                // The user entry is added only when the store returns at least one row, so an
                // empty table posts an empty list.
                if (cursor.moveToFirst()) {
                    EqualizerSettings settings = EqualizerSettings.load(prefs, "custom_");
                    EqualizerProfileItem userProfile = new EqualizerProfileItem();
                    userProfile.name = getApplication().getString(R.string.equalizer_user_profile);
                    userProfile.bands = settings.toCsv();
                    // Sort -1 and id -1 mark the user entry. The id -1 matches the pref default
                    // and the check in saveBandSettings.
                    userProfile.sort = -1;
                    userProfile._id = -1L;
                    profiles.add(userProfile);
                    do {
                        // Rows that fromCursor cannot map (null) are skipped rather than added.
                        EqualizerProfileItem profileItem = BaseEntry.fromCursor(cursor, EqualizerProfileItem.class);
                        if (profileItem != null) {
                            profiles.add(profileItem);
                        }
                    } while (cursor.moveToNext());
                }
                cursor.close();
            }
            // postValue is used because it can be called from a background thread.
            this.profiles.postValue(profiles);
        });
    }

    public MutableLiveData<ArrayList<EqualizerProfileItem>> getProfiles() {
        return profiles;
    }

    /**
     * A saved bundle holds edits made before recreation, and it takes priority over the stored
     * prefs.
     */
    public EqualizerSettings getBandSettings(Bundle savedInstanceState) {
        if (savedInstanceState == null) {
            return EqualizerSettings.load(prefs, selectedProfileId >= 0L ? "" : "custom_");
        }

        //noinspection ConstantConditions
        return EqualizerSettings.fromBundle(savedInstanceState);
    }

    public Long getSelectedProfileId() {
        return selectedProfileId;
    }

    public boolean isEqualizerEnabled() {
        return prefs.getBoolean("player_equalizer", false);
    }

    /**
     * Reloads only when the stored id differs from the cached one, for example after another
     * screen changed it.
     */
    public void refreshSelectedProfile() {
        if (selectedProfileId != null) {
            long prefId = prefs.getLong("player_equalizer_profile", -1L);
            if (selectedProfileId != prefId) {
                selectedProfileId = prefId;
                loadProfiles();
            }
        }
    }

    public void setSelectedProfileId(Long selectedProfileId) {
        this.selectedProfileId = selectedProfileId;
        // Persists at once, so a later refreshSelectedProfile sees no change and does not reload.
        prefs.putLong("player_equalizer_profile", selectedProfileId);
    }

    public void saveBandSettings(EqualizerSettings settings, boolean enabled) {
        settings.save(prefs, selectedProfileId >= 0L ? "" : "custom_");
        prefs.putBoolean("player_equalizer", enabled);

        // Patches the user entry's bands in place without posting, so observers are not notified
        // of this change.
        if (selectedProfileId == -1L) {
            if (profiles.getValue() != null && !profiles.getValue().isEmpty()) {
                profiles.getValue().get(0).bands = settings.toCsv();
            }
        }
    }
}
