/*
 * Holds one list row's view for a RecyclerView adapter to bind and recycle; it adds no state or
 * behaviour of its own.
 */
package com.hv.galsarel.proto;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

/**
 * The row holder of CursorRecyclerAdapter.
 */
public class ItemHolder extends RecyclerView.ViewHolder {

    public ItemHolder(@NonNull View itemView) {
        super(itemView);
    }
}
