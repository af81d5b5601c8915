/*
 * Inflates the static search divider layout through create; the holder keeps no state and has no
 * bind step.
 */
package app.search.holder;

import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;

import com.hv.galsarel.base.R;

import app.holders.BaseViewHolder;

/**
 * The divider row after the search results; it binds nothing.
 */
public class DividerViewHolder extends BaseViewHolder {

    public DividerViewHolder(@NonNull View itemView) {
        super(itemView);
    }

    public static DividerViewHolder create(@NonNull ViewGroup parent) {
        return new DividerViewHolder(inflate(parent, R.layout.layout_search_divider));
    }
}
