/*
 * Callback receiving a RecyclerView holder when it is bound.
 */
package app.dash;

import androidx.recyclerview.widget.RecyclerView;

public interface OnHolderBindListener {
    void onBind(RecyclerView.ViewHolder holder);
}
