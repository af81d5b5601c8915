package com.hv.galsarel.proto;

import android.database.Cursor;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

/**
 * A RecyclerView adapter over a cursor: one row per cursor row, inflated from layoutForItem. The
 * columns in from are written as text into the views in to, then bindViewHolder binds the rest.
 */
public abstract class CursorRecyclerAdapter extends RecyclerView.Adapter<ItemHolder> {

    private final int layoutForItem;
    private final String[] from;
    private final int[] to;
    @Nullable
    private Cursor cursor;

    public CursorRecyclerAdapter(int layoutForItem, @Nullable Cursor cursor, String[] from, int[] to) {
        this.layoutForItem = layoutForItem;
        this.cursor = cursor;
        this.from = from;
        this.to = to;
    }

    public abstract void bindViewHolder(ItemHolder itemHolder, Cursor cursor);

    @Nullable
    public Cursor getCursor() {
        return cursor;
    }

    /**
     * Replaces the cursor and redraws the list. Returns the old cursor, which is not closed.
     */
    @Nullable
    public Cursor swapCursor(@Nullable Cursor newCursor) {
        Cursor old = cursor;
        cursor = newCursor;
        notifyDataSetChanged();
        return old;
    }

    @NonNull
    @Override
    public ItemHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ItemHolder(LayoutInflater.from(parent.getContext()).inflate(layoutForItem, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull ItemHolder holder, int position) {
        if (cursor == null || !cursor.moveToPosition(position)) {
            return;
        }
        for (int i = 0; i < from.length && i < to.length; i++) {
            int column = cursor.getColumnIndex(from[i]);
            View view = holder.itemView.findViewById(to[i]);
            if (column >= 0 && view instanceof TextView) {
                ((TextView) view).setText(cursor.getString(column));
            }
        }
        bindViewHolder(holder, cursor);
    }

    @Override
    public int getItemCount() {
        return cursor == null || cursor.isClosed() ? 0 : cursor.getCount();
    }
}
