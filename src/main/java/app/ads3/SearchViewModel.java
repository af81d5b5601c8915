/*
 * Holds search results for the screen as LiveData and forwards requests to SearchRepository. The
 * list starts as a single loader row, and repository callbacks replace it with postValue, since
 * they may arrive off the main thread. source records the label of the latest delivered search,
 * and itemStates keeps per-item view states across list rebuilds.
 */
package app.ads3;

import android.content.Context;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import app.feed.items.ListItem;
import app.feed.items.LoaderItem;

import java.util.ArrayList;

public class SearchViewModel extends ViewModel {
    private final SearchRepository repository;
    private final MutableLiveData<ArrayList<ListItem>> results = new MutableLiveData<>();
    private final CacheManager itemStates;
    private String source;

    public SearchViewModel(Context context, String query, int mode) {
        this.repository = new SearchRepository(context, mode);
        this.itemStates = new CacheManager();

        addLoadingPlaceholder();

        this.source = "create";

        repository.search(query, false, (items, newSource) -> {
            this.source = newSource;
            results.postValue(items);
        }, "create");
    }

    /**
     * Uses setValue, so the constructor and search with addLoader must be called on the main
     * thread.
     */
    private void addLoadingPlaceholder() {
        ArrayList<ListItem> items = new ArrayList<>();
        items.add(new LoaderItem());
        results.setValue(items);
    }

    public void reload() {
        source = "reload";
        // The current list, loader rows included, goes to replaceHistory; its callback updates
        // results but not source.
        repository.replaceHistory(results.getValue(), (newResults, newSource) -> this.results.postValue(newResults), source);
    }

    public void deleteHistory(@Nullable String query, @Nullable Runnable callback) {
        repository.deleteQuery(query, callback);
    }

    @Nullable
    public String getSource() {
        return source;
    }

    @NonNull
    public CacheManager getItemStates() {
        return itemStates;
    }

    public LiveData<ArrayList<ListItem>> getResults() {
        return results;
    }

    /**
     * True only while the list is exactly one loader row, that is, when no result has arrived
     * since the last placeholder.
     */
    public boolean showsPlaceholderOnly() {
        ArrayList<ListItem> currentItems = results.getValue();
        return currentItems != null && currentItems.size() == 1 && currentItems.get(0) instanceof LoaderItem;
    }

    public void search(String query,
                       boolean addLoader,
                       boolean saveQuery,
                       @NonNull String source) {
        if (addLoader) {
            addLoadingPlaceholder();
        }
        // Saved item states survive only when an empty query is run again without a loader; every
        // other search clears them.
        if (addLoader || !TextUtils.isEmpty(query)) {
            itemStates.clear();
        }
        repository.search(query, saveQuery, (items, newSource) -> {
            this.source = newSource;
            results.postValue(items);
        }, source);
    }

    public void setSource(@Nullable String source) {
        this.source = source;
    }

    @Override
    protected void onCleared() {
        // Cancels the running search so its results are not posted after the view model is gone.
        repository.cancelSearch();
    }
}
