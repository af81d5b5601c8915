/*
 * Publishes whether the current song is a favourite, but only while the station shown equals the
 * anchor station passed in at construction (compared by uri). Callers feed it the current station
 * and song keys; each setter refreshes only when the station match or the keys changed. A refresh
 * posts null when there is no answer, otherwise asks FavSongsTable asynchronously and posts its
 * result. A table observer also triggers refreshes until onCleared unregisters it.
 */
package app.contextmenu;

import android.app.Application;
import android.database.ContentObserver;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.MutableLiveData;

import util.log.LogHelper;
import app.player3.TrackTitle;
import com.hv.galsarel.data.FavSongsTable;
import app.storage.Station;
import app.cover.StringUtils;

public class FavSongChangeModel extends AndroidViewModel {

    private final LogHelper.TagBuilder logger = LogHelper.create("FavSongChangeModel");

    @NonNull
    private final Station anchorItem;
    @Nullable
    private Station currentItem;
    /**
     * null means unknown or not applicable; true and false come only from the table lookup.
     */
    private final MutableLiveData<Boolean> favLive = new MutableLiveData<>(null);
    private final FavSongsTable favRepo;
    private final ContentObserver favObserver;

    private String songTitle = null;
    private String artistName = null;

    public MutableLiveData<Boolean> getFavStatus() {
        return favLive;
    }

    public FavSongChangeModel(@NonNull Application app, @NonNull Station item) {
        super(app);
        this.anchorItem = item;
        favRepo = new FavSongsTable();
        favRepo.setContext(app.getApplicationContext());
        favObserver = favRepo.registerObserver(this::refreshFavStatus);
    }

    private boolean isCurrentItem() {
        return currentItem != null && StringUtils.equalsNullSafe(anchorItem.uri, currentItem.uri);
    }

    private void refreshFavStatus() {
        if (!isCurrentItem() || songTitle == null || artistName == null) {
            favLive.postValue(null);
        } else {
            favRepo.isPresentInFav(songTitle, artistName, it -> {
                // Rechecked because the station or keys may have changed while the lookup ran; a
                // stale result is replaced by null.
                if (!isCurrentItem() || songTitle == null || artistName == null) {
                    favLive.postValue(null);
                } else {
                    favLive.postValue(it);
                }
            });
        }
    }

    public void setItem(@Nullable Station item) {
        // A refresh is forced unless the anchor station was already current and stays current.
        boolean wasCurrent = isCurrentItem();
        this.currentItem = item;
        // Example: anchor uri "a", current "a", new item also "a": both checks true, no refresh.
        // New item "b" or null: refresh, which posts null.
        boolean refresh = !wasCurrent || !isCurrentItem();
        if (refresh) refreshFavStatus();
    }

    public void setItemAndKeys(@Nullable Station item, @Nullable TrackTitle trackTitle) {
        boolean wasCurrent = isCurrentItem();
        this.currentItem = item;
        boolean stationRefresh = !wasCurrent || !isCurrentItem();
        boolean keysRefresh;
        if (trackTitle != null) {
            // songTitle takes getArtist and artistName takes getTitle, the same pairing updateFav
            // uses, so both paths build the same lookup keys.
            keysRefresh = !(StringUtils.equalsNullSafe(songTitle, trackTitle.getArtist()) && StringUtils.equalsNullSafe(artistName, trackTitle.getTitle()));
            songTitle = trackTitle.getArtist();
            artistName = trackTitle.getTitle();
        } else {
            // Refreshes only if both keys were set; with either already null the posted status was
            // already null.
            keysRefresh = !(songTitle == null || artistName == null);
            songTitle = null;
            artistName = null;
        }

        if (stationRefresh || keysRefresh) {
            refreshFavStatus();
        }
    }

    public void setSongKeys(@Nullable String songTitle, @Nullable String artistName) {
        boolean refresh = !(StringUtils.equalsNullSafe(this.songTitle, songTitle) && StringUtils.equalsNullSafe(this.artistName, artistName));
        this.songTitle = songTitle;
        this.artistName = artistName;
        if (refresh) refreshFavStatus();
    }

    public void updateFav(@Nullable TrackTitle trackTitle) {
        if (trackTitle == null || trackTitle.getArtist() == null || trackTitle.getTitle() == null) {
            return;
        }
        songTitle = trackTitle.getArtist();
        artistName = trackTitle.getTitle();
        // Does not check the station; the refresh after the update posts null when the anchor is
        // not current.
        favRepo.updateFavStatus(songTitle, artistName, it -> refreshFavStatus());
    }

    @Override
    protected void onCleared() {
        super.onCleared();
        favRepo.unregisterObserver(favObserver);
    }
}
