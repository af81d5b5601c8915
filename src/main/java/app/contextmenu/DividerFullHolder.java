/*
 * Row holder that inflates the full divider layout. It uses the one-argument constructor, so it
 * has no click handler, and bind shows nothing.
 */
package app.contextmenu;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;

import com.hv.galsarel.base.R;

public class DividerFullHolder extends ContextMenuItemHolder {

    public DividerFullHolder(@NonNull View itemView) {
        super(itemView);
    }

    public static DividerFullHolder create(@NonNull ViewGroup parent) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_bottom_context_menu_divider_full, parent, false);
        return new DividerFullHolder(itemView);
    }

    @Override
    public void bind(ContextMenuItem item) {
        //nothing here
    }
}
