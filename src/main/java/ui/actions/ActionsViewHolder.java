/*
 * Holds one item view in a horizontal action list. It makes that view clickable and focusable, and
 * can size it to the cell size that an ActionsLayout has measured.
 */
package ui.actions;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.belritra.widget.actionslayout.ActionsLayout;

public class ActionsViewHolder extends RecyclerView.ViewHolder {

    public ActionsViewHolder(@NonNull View itemView) {
        super(itemView);

        itemView.setClickable(true);
        itemView.setFocusable(true);
        itemView.setFocusableInTouchMode(true);
    }

    /**
     * Leaves the layout params unchanged while the measured width is 0 or less, so items keep
     * their inflated size until the layout has measured. Returns this so it can be chained after
     * construction.
     */
    public ActionsViewHolder applyMeasuredSize(ActionsLayout actionsLayout) {

        RecyclerView.LayoutParams layoutParams = (RecyclerView.LayoutParams)itemView.getLayoutParams();
        if (actionsLayout.getMeasuredItemWidth() > 0) {
            layoutParams.width = actionsLayout.getMeasuredItemWidth();
            layoutParams.height = actionsLayout.getMeasuredItemHeight();
            itemView.setLayoutParams(layoutParams);
        }

        return this;
    }
}
