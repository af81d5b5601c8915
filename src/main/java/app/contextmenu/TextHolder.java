/*
 * Row holder for a text-only entry: bind casts the root view itself to TextView, so the layout's
 * root must be one, and shows titleRes, ignoring the string title.
 */
package app.contextmenu;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.hv.galsarel.base.R;

public class TextHolder extends ContextMenuItemHolder {

    public TextHolder(@NonNull View itemView) {
        super(itemView);
    }

    public static TextHolder create(@NonNull ViewGroup parent) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_bottom_context_menu_text, parent, false);
        return new TextHolder(itemView);
    }

    @Override
    public void bind(ContextMenuItem item) {
        ((TextView) itemView).setText(item.titleRes);
    }
}
