package app.recycler;

import android.os.Bundle;
import android.view.View;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Shows a list again once its restored state has been laid out; the list keeps its own scroll
 * state, this only makes it visible after the next layout pass.
 */
public class RecyclerHelper {
    @Nullable
    private RecyclerView recyclerView;

    public void attach(@Nullable RecyclerView recyclerView) {
        this.recyclerView = recyclerView;
    }

    public void restore(@Nullable Bundle savedInstanceState) {
        final RecyclerView list = recyclerView;
        if (list != null) {
            list.post(() -> list.setVisibility(View.VISIBLE));
        }
    }
}
