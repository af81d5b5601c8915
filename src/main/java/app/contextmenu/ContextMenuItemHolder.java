/*
 * Binds a ContextMenuItem into an inflated row and reports taps to a ContextMenuItemListener. The
 * factories inflate a layout without attaching it and pass the listener to the two-argument
 * constructor, which looks up the icon and text views and installs the click handler. bind then
 * stores the item that the handler later reports.
 */
package app.contextmenu;

import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.hv.galsarel.base.R;

public class ContextMenuItemHolder extends RecyclerView.ViewHolder {

    private ImageView iconView;
    private TextView textView;

    private ContextMenuItemListener listener;
    private ContextMenuItem boundItem;

    /**
     * Sets no views, listener or click handler; the divider and text subclasses use it and
     * override bind, so the base bind, which needs those views, never runs for them.
     */
    public ContextMenuItemHolder(@NonNull View itemView) {
        super(itemView);
    }

    public static ContextMenuItemHolder createWithLayout(@NonNull ViewGroup parent, int layout, ContextMenuItemListener listener) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(layout, parent, false);
        return new ContextMenuItemHolder(itemView, listener);
    }

    public static ContextMenuItemHolder create(@NonNull ViewGroup parent, ContextMenuItemListener listener) {
        return createWithLayout(parent, R.layout.item_bottom_context_menu, listener);
    }

    public ContextMenuItemHolder(@NonNull View itemView, ContextMenuItemListener listener) {
        super(itemView);
        this.listener = listener;
        this.iconView = itemView.findViewById(R.id.itemIcon);
        this.textView = itemView.findViewById(R.id.itemText);
        itemView.setOnClickListener(v -> {
            // A tap before the first bind, or with no listener, does nothing.
            if (this.listener != null && boundItem != null) this.listener.onItemClick(boundItem);
        });
    }

    public void bind(ContextMenuItem item) {
        boundItem = item;
        // A non-empty string title wins; with null or "" the resource title is shown.
        if (TextUtils.isEmpty(item.title)) textView.setText(item.titleRes);
        else textView.setText(item.title);
        final Drawable icon;
        // A nonzero iconRes takes precedence over the drawable field; with both unset the icon is
        // cleared.
        if (item.iconRes != 0) {
            icon = ContextCompat.getDrawable(iconView.getContext(), item.iconRes);
        } else {
            icon = item.icon;
        }
        iconView.setImageDrawable(icon);
        if (icon instanceof AnimationDrawable) {
            // The animation is queued on the view's message queue rather than started inline.
            iconView.post(((AnimationDrawable) icon)::start);
        }

        itemView.setEnabled(item.enabled);
        textView.setAlpha(item.enabled ? 1f : 0.5f);
        // Icon opacity follows item.enabled and item.visible, while text opacity follows item.enabled.
        iconView.setAlpha(item.enabled && item.visible ? 1f : 0.5f);
    }
}
