/*
 * Holds the explore feed for one screen as LiveData and fills it from ExploreDataRepository. The
 * constructor starts the first load. Each load posts the items, source tag and page from the
 * repository callback, which can run on a background thread; for that reason all updates use
 * postValue. The loading flag is raised only by the repository's delayed callback on forced
 * reloads, and it is lowered when a load starts or results arrive.
 */
package app.station;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import app.ads3.CacheManager;
import app.feed.items.ListItem;

import java.util.ArrayList;

public class ExploreViewModel extends ViewModel {

    private final int mode;
    private final ExploreDataRepository repository;
    private final MutableLiveData<ArrayList<ListItem>> itemsLiveData;
    private final String name;
    /**
     * Starts false and becomes true only through the delayed loading callback of a forced reload.
     */
    private final MutableLiveData<Boolean> loading = new MutableLiveData<>(false);

    private final CacheManager itemCache;

    private String sourceTag;
    /**
     * Stays 0 until the first result; the repository then reports 1 for cached items and 2 for
     * network items.
     */
    private int page = 0;

    public ExploreViewModel(Context context, String name, int mode) {
        this.mode = mode;
        repository = new ExploreDataRepository(context);
        itemsLiveData = new MutableLiveData<>();

        this.name = name;
        itemCache = new CacheManager();

        // The first load uses "create" as both cache key and source; the repository reads the disk
        // cache for this load only when name is null.
        load(true, "create", "create", System.currentTimeMillis());
    }

    private void resetLoading() {
        Boolean loaded = loading.getValue();
        // Posts false only when the flag is currently true, so no redundant update is sent.
        if (loaded != null && loaded) {
            loading.postValue(false);
        }
    }

    public void resetPage() {
        page = 0;
    }

    public String getSourceTag() {
        return sourceTag;
    }

    public CacheManager getItemCache() {
        return itemCache;
    }

    public LiveData<ArrayList<ListItem>> getItems() {
        return itemsLiveData;
    }

    public LiveData<Boolean> getLoading() {
        return loading;
    }

    public int getPage() {
        return page;
    }

    /**
     * Passes name as the group tag, action as the cache key and key as the source tag.
     */
    public void load(boolean forceReload, String action, @NonNull String key, long id) {
        if (forceReload) {
            // A forced reload posts an empty list first, so old items are removed before the new
            // ones arrive.
            itemsLiveData.postValue(new ArrayList<>());
        }
        resetLoading();
        repository.load(
                name,
                action,
                key,
                id,
                (ArrayList<ListItem> items, @NonNull String cacheKey, @NonNull String source, int page) -> {
                    this.sourceTag = source;
                    this.page = page;
                    resetLoading();
                    itemsLiveData.postValue(items);
                },
                mode,
                () -> {
                    if (forceReload) {
                        this.loading.postValue(true);
                    }
                });
    }

    /**
     * Cancels the pending task so that its result is not posted after the ViewModel is gone.
     */
    @Override
    protected void onCleared() {
        repository.cancelLoad();
    }

    public void setSourceTag(@Nullable String source) {
        sourceTag = source;
    }
}
