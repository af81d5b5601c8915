/*
 * An ItemTouchHelper callback that turns drags into ReorderListener.onItemMoved calls and swipes
 * into onItemDismissed calls. Long-press drag and view swipe are both turned off, so a gesture
 * starts only when code calls startDrag or startSwipe on the helper. Holders that implement
 * DragStateCallbacks are told when a gesture starts and ends. When the touch state returns to
 * idle, a FavStationsEditor adapter listener is asked to persist positions.
 */
package app.dash;

import android.graphics.Canvas;

import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

import com.hv.galsarel.activities.FavStationsEditor;
import com.hv.galsarel.proto.dashboard.layoutmanagers.ScrollableGridLayoutManager;
import com.hv.galsarel.proto.dashboard.layoutmanagers.ScrollableStaggeredGridLayoutManager;

import org.jetbrains.annotations.NotNull;

public class SwipeReorderCallback extends ItemTouchHelper.Callback {

    private final ReorderListener listener;

    public SwipeReorderCallback(ReorderListener listener) {
        this.listener = listener;
    }

    @Override
    public void onSelectedChanged(RecyclerView.ViewHolder viewHolder, int actionState) {
        super.onSelectedChanged(viewHolder, actionState);
        if (actionState == ItemTouchHelper.ACTION_STATE_IDLE) {
            if (listener instanceof FavStationsEditor.FavStationsAdapter) {
                ((FavStationsEditor.FavStationsAdapter) listener).persistPositions();
            }
        } else if (viewHolder instanceof DragStateCallbacks) {
            DragStateCallbacks dragStateCallbacks = (DragStateCallbacks) viewHolder;
            dragStateCallbacks.onDragStarted();
        }
    }

    @Override
    public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {
        // The adapter position is read when the swipe ends; the listener is expected to remove
        // that item.
        listener.onItemDismissed(viewHolder.getAdapterPosition());
    }

    @Override
    public void clearView(@NotNull RecyclerView recyclerView, @NotNull RecyclerView.ViewHolder viewHolder) {
        super.clearView(recyclerView, viewHolder);

        // A swipe fades the row in onChildDraw, so alpha is set back to 1 here. Without it, a
        // recycled holder would stay faded.
        viewHolder.itemView.setAlpha(1.0f);
        if (viewHolder instanceof DragStateCallbacks) {
            DragStateCallbacks dragStateCallbacks = (DragStateCallbacks) viewHolder;
            dragStateCallbacks.onDragEnded();
        }
    }

    @Override
    public int getMovementFlags(RecyclerView recyclerView, @NotNull RecyclerView.ViewHolder viewHolder) {
        // Grid layouts allow drag in all four directions and no swipe. Other layouts allow
        // vertical drag and a horizontal swipe toward START or END, which follow the layout
        // direction.
        if (recyclerView.getLayoutManager() instanceof ScrollableStaggeredGridLayoutManager
                || recyclerView.getLayoutManager() instanceof ScrollableGridLayoutManager) {
            return makeMovementFlags(
                    ItemTouchHelper.LEFT | ItemTouchHelper.RIGHT | ItemTouchHelper.UP | ItemTouchHelper.DOWN,
                    0
            );
        }

        return makeMovementFlags(ItemTouchHelper.UP | ItemTouchHelper.DOWN, ItemTouchHelper.START | ItemTouchHelper.END);
    }

    @Override
    public boolean isLongPressDragEnabled() {
        return false;
    }

    @Override
    public boolean isItemViewSwipeEnabled() {
        return false;
    }

    @Override
    public void onChildDraw(@NotNull Canvas c,
                            @NotNull RecyclerView recyclerView,
                            @NotNull RecyclerView.ViewHolder viewHolder,
                            float dX,
                            float dY,
                            int actionState,
                            boolean isCurrentlyActive) {

        if (actionState == ItemTouchHelper.ACTION_STATE_SWIPE) {

            // The row fades with swipe distance: for a width of 400 and dX of -100 the alpha is 1
            // - 100/400 = 0.75, and it reaches 0 at a full-width swipe.
            float alpha = 1.0f - Math.abs(dX) / (float) viewHolder.itemView.getWidth();

            viewHolder.itemView.setAlpha(alpha);
            viewHolder.itemView.setTranslationX(dX);
        } else {
            super.onChildDraw(c, recyclerView, viewHolder, dX, dY, actionState, isCurrentlyActive);
        }
    }

    @Override
    public boolean onMove(@NotNull RecyclerView recyclerView, RecyclerView.ViewHolder source, RecyclerView.ViewHolder target) {
        // Items of different view types never trade places, so a card cannot be dropped among rows
        // of another kind.
        if (source.getItemViewType() != target.getItemViewType()) {
            return false;
        }

        listener.onItemMoved(source.getAdapterPosition(), target.getAdapterPosition());
        return true;
    }
}
