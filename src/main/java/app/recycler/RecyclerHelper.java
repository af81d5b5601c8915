package app.recycler;

import android.os.Bundle;
import android.os.Parcelable;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Outlives a fragment's views: when a recreated list is attached, the scroll state of the list it
 * replaces is kept, and restore hands it to the new list's layout manager.
 */
public class RecyclerHelper {

    @Nullable
    private RecyclerView recyclerView;
    @Nullable
    private Parcelable layoutState;

    public void attach(RecyclerView recyclerView) {
        if (this.recyclerView != null && this.recyclerView.getLayoutManager() != null) {
            layoutState = this.recyclerView.getLayoutManager().onSaveInstanceState();
        }
        this.recyclerView = recyclerView;
    }

    public void restore(@Nullable Bundle savedInstanceState) {
        if (recyclerView != null && recyclerView.getLayoutManager() != null && layoutState != null) {
            recyclerView.getLayoutManager().onRestoreInstanceState(layoutState);
            layoutState = null;
        }
    }
}
