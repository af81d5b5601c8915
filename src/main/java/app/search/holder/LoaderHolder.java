/*
 * A holder with no binding logic: it only inflates the list loader layout so the adapter can show
 * that layout as a row.
 */
package app.search.holder;

import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;

import com.hv.galsarel.base.R;

import app.holders.BaseViewHolder;

public class LoaderHolder extends BaseViewHolder {

    public LoaderHolder(@NonNull View itemView) {
        super(itemView);
    }

    public static LoaderHolder create(@NonNull ViewGroup parent) {
        return new LoaderHolder(BaseViewHolder.inflate(parent, R.layout.layout_list_loader));
    }
}
