/*
 * Row holder that inflates the divider layout. Built through the one-argument constructor, it gets
 * no click handler, and bind ignores the item.
 */
package app.contextmenu;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;

import com.hv.galsarel.base.R;

public class DividerHolder extends ContextMenuItemHolder {

    public DividerHolder(@NonNull View itemView) {
        super(itemView);
    }

    public static DividerHolder create(@NonNull ViewGroup parent) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_bottom_context_menu_divider, parent, false);
        return new DividerHolder(itemView);
    }

    @Override
    public void bind(ContextMenuItem item) {
        //nothing here
    }
}
