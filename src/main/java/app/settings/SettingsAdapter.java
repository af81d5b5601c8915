/*
 * Supplies a RecyclerView with a mutable list of MenuItem2 rows, each drawn by a holder picked
 * from the item's integer view type. Callers fill and trim the list through the add, insert,
 * remove and clear methods. None of these send change notifications, so the caller must notify the
 * adapter itself; notifyItemChangedById is the only method here that notifies. onCreateViewHolder
 * maps each type number to a layout and holder class, and onBindViewHolder casts that holder and
 * the item to the classes paired with the same number, so an item's getViewType must match its
 * concrete class. A BindGate can suppress binding, every row that does bind is then themed, and
 * volume holders detach their observer when recycled.
 */
package app.settings;

import android.app.Activity;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.hv.galsarel.base.R;
import com.hv.galsarel.helpers.SystemCompat;
import com.hv.galsarel.proto.views.ExploreBannerImageView;

import java.util.ArrayList;
import java.util.List;

import app.holders.ActionItemHolder;
import app.holders.ActionPairItemHolder;
import app.holders.ActionTextItemHolder;
import app.holders.AlertCardHolder;
import app.holders.BaseHolder;
import app.holders.BadgeRadioItemHolder;
import app.holders.BasicStationHolder;
import app.holders.BigHeaderHolder;
import app.holders.ButtonHolder;
import app.holders.ButtonItemHolder;
import app.holders.ClickableTextHolder;
import app.holders.EmptyStateHolder;
import app.holders.FillHeightHolder;
import app.holders.GrayHeaderHolder;
import app.holders.GridHolder;
import app.holders.HeaderHolder;
import app.holders.HeaderItemHolder;
import app.holders.HighlightListItemHolder;
import app.holders.IconItemHolder;
import app.holders.IconTextRightHolder;
import app.holders.IntegrationHolder;
import app.holders.ListItemHolder;
import app.holders.LoadingHolder;
import app.holders.LockableListItemHolder;
import app.holders.MarginTextHolder;
import app.holders.PlaceholderHolder;
import app.holders.PremiumHolder;
import app.holders.PremiumUserHolder;
import app.holders.RadioItemHolder;
import app.holders.SecondaryHeaderItemHolder;
import app.holders.SettingsItemHolder;
import app.holders.SettingsItemHolder2;
import app.holders.SettingsValueHolder;
import app.holders.SimpleIconTextHolder;
import com.hv.galsarel.proto.settings.holder.SimplePlaceholderHolder;
import app.holders.SimpleTextButtonHolder;
import app.holders.StationHolder;
import app.holders.StyledTextHolder;
import app.holders.SwitchHolder;
import app.holders.TextHolder;
import app.holders.TextItemHolder;
import app.holders.TextOnlyHolder;
import app.holders.TextOrResourceBodyHolder;
import app.holders.TextOrResourceHolder;
import app.holders.ThemeSwatchHolder;
import app.holders.ThemedBackgroundHolder;
import app.holders.ThemedPanelHolder;
import app.holders.ThemedSurfaceHolder;
import app.holders.TitleItemHolder;
import app.holders.TitleResItemHolder;
import app.holders.VolumeSliderHolder;

import app.contextmenu.item.CheckableMenuItemA;
import app.contextmenu.item.CheckableMenuItemB;
import app.contextmenu.item.ClickableItem;
import app.contextmenu.item.DetailedItem;
import app.contextmenu.item.DisabledItem;
import app.contextmenu.item.ExpandableItem;
import app.contextmenu.item.HintItem;
import app.contextmenu.item.MenuItem2;
import app.contextmenu.item.MenuItemType12;
import app.contextmenu.item.MenuItemType17;
import app.contextmenu.item.MenuItemType18;
import app.contextmenu.item.MenuItemType2;
import app.contextmenu.item.MenuItemType20;
import app.contextmenu.item.MenuItemType22;
import app.contextmenu.item.MenuItemType23;
import app.contextmenu.item.MenuItemType24;
import app.contextmenu.item.MenuItemType26;
import app.contextmenu.item.MenuItemType27;
import app.contextmenu.item.MenuItemType28;
import app.contextmenu.item.MenuItemType34;
import app.contextmenu.item.MenuItemType35;
import app.contextmenu.item.MenuItemType36;
import app.contextmenu.item.MenuItemType38;
import app.contextmenu.item.MenuItemType39;
import app.contextmenu.item.MenuItemType40;
import app.contextmenu.item.MenuItemType41;
import app.contextmenu.item.MenuItemType42;
import app.contextmenu.item.MenuItemType43;
import app.contextmenu.item.MenuItemType44;
import app.contextmenu.item.MenuItemType47;
import app.contextmenu.item.MenuItemType48;
import app.contextmenu.item.MenuItemType51;
import app.contextmenu.item.MenuItemType57;
import app.contextmenu.item.MenuItemType59;
import app.contextmenu.item.MenuItemType6;
import app.contextmenu.item.MenuItemType60;
import app.contextmenu.item.MenuItemType61;
import app.contextmenu.item.MenuItemType64;
import app.contextmenu.item.MenuItemType65;
import app.contextmenu.item.MenuItemType66;
import app.contextmenu.item.MenuItemType7;
import app.contextmenu.item.PlainItem;
import app.contextmenu.item.SelectableItem;
import app.contextmenu.item.SleepTimerItem;
import app.contextmenu.item.SourceItem;
import app.contextmenu.item.SpacerItem;
import app.contextmenu.item.StationItem;

import app.theme.ThemeHelper;

/**
 * Positions are indexes into the items list, and ids come from each item's stable id, with the
 * position used when an item has none.
 */
public class SettingsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Asked at the start of every bind. When it returns false, the holder keeps whatever it showed
     * before, which may be a different item's content on a recycled row, and no theme is applied.
     */
    public interface BindGate {
        boolean canBind();
    }

    /**
     * Used as the context for the header font and for the theme applied to each bound row.
     */
    private final Activity activity;
    /**
     * May be null, in which case every bind goes ahead.
     */
    private final BindGate bindGate;
    /**
     * Loaded once and applied only to the title of type-14 rows when they are created.
     */
    private final Typeface headerFont;

    /**
     * The adapter position of a row equals its index here. Duplicates and repeated stable ids are
     * not rejected.
     */
    private final ArrayList<MenuItem2> items = new ArrayList<>();

    public SettingsAdapter(Activity activity, BindGate bindGate) {
        // Declared in the constructor because RecyclerView rejects this call once observers are
        // registered. With stable ids on, RecyclerView matches rows across full data changes by
        // getItemId.
        setHasStableIds(true);
        this.activity = activity;
        this.bindGate = bindGate;
        // Read once so every type-14 row created later shares the same typeface.
        headerFont = SystemCompat.getFontSafe(activity, R.font.app_font_header);
    }

    /**
     * Appends to the end and returns this so calls chain, as in adapter.addItem(a).addItem(b); no
     * notification is sent.
     */
    public @NonNull SettingsAdapter addItem(@NonNull MenuItem2 item) {
        items.add(item);
        return this;
    }

    /**
     * Index must lie from 0 to the current size inclusive, or ArrayList throws
     * IndexOutOfBoundsException. Items at and after index shift up by one, e.g. inserting at 2
     * into five items moves the old index 2 to 3.
     */
    public void insertItem(@NonNull MenuItem2 item, int index) {
        items.add(index, item);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public long getItemId(int position) {
        // Null means the item has no stable id of its own.
        Long id = items.get(position).getStableId();
        // Falls back to the position, so an id-less item at position 3 reports 3, and its reported
        // id changes if it moves.
        return id != null ? id : position;
    }

    @Override
    public int getItemViewType(int position) {
        // The same number chooses the holder class in onCreateViewHolder and the casts in
        // onBindViewHolder.
        return items.get(position).getViewType();
    }

    /**
     * The parameter shadows the field, so this.items is the target; elements are appended in the
     * given list's order.
     */
    public void addItems(List<? extends MenuItem2> items) {
        this.items.addAll(items);
    }

    /**
     * Empties the list without notifying; the caller must notify RecyclerView afterward.
     */
    public void clearItems() {
        items.clear();
    }

    /**
     * Does the same as clearItems: the list is emptied and nothing is notified.
     */
    public void reset() {
        items.clear();
    }

    /**
     * Linear scan that returns the index of the first item whose stable id equals itemId, skipping
     * id-less items, or -1 when none match or the list is empty.
     */
    public int indexOfId(long itemId) {
        int index = 0;
        for (MenuItem2 menuItem : items) {
            if (menuItem.getStableId() != null) {
                // equals autoboxes itemId to a Long, so this compares by value; for example, ids 7
                // and 7L match.
                if (menuItem.getStableId().equals(itemId)) return index;
            }
            index++;
        }

        return -1;
    }

    /**
     * Same scan as indexOfId, but it only reports whether a match exists.
     */
    public boolean hasItemId(long itemId) {
        for (MenuItem2 menuItem : items) {
            if (menuItem.getStableId() != null) {
                // Comparing a Long with a long unboxes the Long, so this is a value comparison;
                // the null check before it keeps the unboxing from throwing.
                if (menuItem.getStableId() == itemId) return true;
            }
        }
        return false;
    }

    /**
     * Notifies only the first position whose stable id matches. Later items with the same id are
     * not refreshed, and nothing happens when no id matches.
     */
    public void notifyItemChangedById(long itemId) {
        // An empty list simply skips the loop.
        if (getItemCount() > 0) {
            for (int i = 0; i < getItemCount(); i++) {
                Long id = items.get(i).getStableId();
                if (id != null && id == itemId) {
                    notifyItemChanged(i);
                    break;
                }
            }
        }
    }

    /**
     * Removes the first element equal to item by equals, or nothing if it is absent; no
     * notification.
     */
    public void removeItem(MenuItem2 item) {
        items.remove(item);
    }

    /**
     * Removes only the first item whose stable id matches; no notification.
     */
    public void removeItemById(long id) {
        for (MenuItem2 item : items) {
            if (item.getStableId() != null && item.getStableId() == id) {
                items.remove(item);
                // Leaving the for-each loop right after the removal keeps its iterator from
                // advancing over a modified list, which would throw
                // ConcurrentModificationException.
                break;
            }
        }
    }

    /**
     * Dispatches on the holder's type to set listeners and bind the item, then themes the row.
     * Types with no case here, such as spacers and dividers, are still themed.
     */
    @Override
    public void onBindViewHolder(@NonNull final RecyclerView.ViewHolder holder, int p) {

        // Read before the gate check, so p must be a valid index even when binding is refused.
        final MenuItem2 item = items.get(p);
        // Nothing is bound or themed while the host refuses binding
        if (bindGate != null && !bindGate.canBind()) {
            return;
        }
        // RecyclerView gave this holder the type from getItemViewType at this position. Each case
        // casts to the holder made for that number and the item class paired with it; a mismatch
        // throws ClassCastException.
        switch (holder.getItemViewType()) {
            case 65:
                ((ActionPairItemHolder) holder).bind((MenuItemType65) item);
                break;
            case 66:
                ((TextItemHolder) holder).bind((MenuItemType66) item);
                break;
            case 55:
                ((BadgeRadioItemHolder) holder).bind((SourceItem) item);
                break;
            case 25:
                ((BasicStationHolder) holder).bind((StationItem) item);
                break;
            case 45:
                ((GridHolder) holder).bind((ExpandableItem) item);
                break;
            case 57:
                ((HeaderItemHolder) holder).bind((MenuItemType57) item);
                break;
            case 12:
                ((TextHolder) holder).bind((MenuItemType12) item);
                break;
            case 58:
                ((SecondaryHeaderItemHolder) holder).bind((ClickableItem) item);
                break;
            case 6:
                ((HeaderHolder) holder).bind((MenuItemType6) item);
                break;
            // Type 2 has no case in onCreateViewHolder. Its SimpleIconTextHolder comes from the
            // default branch there, and its listener is set before bind.
            case 2:
                ((SimpleIconTextHolder) holder).clickBox.setOnClickListener(((MenuItemType2) item).getClickListener());
                ((SimpleIconTextHolder) holder).bind((MenuItemType2) item);
                break;
            case 11:
                // The click listener is always replaced. With a null listener, the one left on a
                // recycled holder by the item it showed before is cleared.
                View.OnClickListener clickListener = ((PlainItem) item).getClickListener();
                ((BaseHolder) holder).rootView.setOnClickListener(clickListener);
                break;
            case 14:
                // Same rule as type 11: a null listener clears the previous one on the recycled
                // row.
                View.OnClickListener disabledListener = ((DisabledItem) item).getClickListener();
                ((BaseHolder) holder).rootView.setOnClickListener(disabledListener);
                break;
            case 8:
                // The check listener is attached before bind(), so any checked-state change bind()
                // makes goes through it. For a disabled item the listener is then removed again and
                // the box is disabled. A no-op root click listener keeps taps on the row from
                // reaching a listener left by an earlier bind. This method never re-enables the
                // box, so an enabled item bound to a recycled, locked holder relies on bind() to
                // restore it.
                CheckableMenuItemA menuItem = ((CheckableMenuItemA) item);
                ((SettingsItemHolder) holder).clickBox.setOnCheckedChangeListener(menuItem.getCheckListener(((SettingsItemHolder) holder).clickBox));
                ((SettingsItemHolder) holder).bind(menuItem);
                // Locked options keep their state and swallow clicks
                if (!menuItem.isItemEnabled()) {
                    ((SettingsItemHolder) holder).clickBox.setEnabled(false);
                    ((SettingsItemHolder) holder).clickBox.setOnCheckedChangeListener(null);
                    ((SettingsItemHolder) holder).clickBox.setClickable(false);
                    ((SettingsItemHolder) holder).rootView.setOnClickListener((v) -> {
                    });
                }
                break;
            case 33:
                // Unlike type 8, no check listener is attached here; any listener comes from
                // bind(). Disabled items are locked the same way as type 8.
                CheckableMenuItemB switchItem = ((CheckableMenuItemB) item);
                ((SwitchHolder) holder).bind(switchItem);
                if (!switchItem.isItemEnabled()) {
                    ((SwitchHolder) holder).clickBox.setEnabled(false);
                    ((SwitchHolder) holder).clickBox.setOnCheckedChangeListener(null);
                    ((SwitchHolder) holder).clickBox.setClickable(false);
                    ((SwitchHolder) holder).rootView.setOnClickListener((v) -> {
                    });
                }
                break;
            case 15:
                // Unlike types 11 and 14, the listener is set only when non-null. A recycled
                // holder whose new item has no listener keeps the one from its previous item.
                View.OnClickListener hintListener = ((HintItem) item).getClickListener();
                if (hintListener != null) {
                    ((PremiumUserHolder) holder).rootView.setOnClickListener(hintListener);
                }
                ((PremiumUserHolder) holder).bind((HintItem) item);
                break;
            // Here and for type 7, the click box gets its listener before bind, so a listener bind
            // sets on the same view would replace it.
            case 22:
                ((SettingsValueHolder) holder).itemClickBox.setOnClickListener(((MenuItemType22) item).getClickListener());
                ((SettingsValueHolder) holder).bind((MenuItemType22) item);
                break;
            case 7:
                ((SettingsItemHolder2) holder).itemClickBox.setOnClickListener(((MenuItemType7) item).getClickListener());
                ((SettingsItemHolder2) holder).bind((MenuItemType7) item);
                break;
            case 24:
                ((ButtonHolder) holder).bind((MenuItemType24) item);
                break;
            // Two separate targets: the row box takes the item's row listener and the logout
            // button takes its action listener, both set before bind.
            case 9:
                ((IntegrationHolder) holder).integrationBox.setOnClickListener(((DetailedItem) item).getRowClickListener());
                ((IntegrationHolder) holder).logoutButton.setOnClickListener(((DetailedItem) item).getActionListener());
                ((IntegrationHolder) holder).bind((DetailedItem) item);
                break;
            // Only the click target is set. This adapter leaves the rest of the support-us layout
            // as inflated, and the target is looked up by id on every bind.
            case 17:
                ((BaseHolder) holder).rootView.findViewById(R.id.supportUsImageClick).setOnClickListener(((MenuItemType17) item).getClickListener());
                break;
            case 18:
                // Makes the row consume taps, though no click listener is set here.
                holder.itemView.setClickable(true);
                TextView bodyText = ((BaseHolder) holder).rootView.findViewById(R.id.simpleText);
                // Both texts come from string resource ids on the item and are set again on every
                // bind, so a recycled row always shows the current item's strings.
                bodyText.setText(((MenuItemType18) item).getBodyTextRes());
                TextView headerText = ((BaseHolder) holder).rootView.findViewById(R.id.simpleTextHeader);
                headerText.setText(((MenuItemType18) item).getHeaderTextRes());
                break;
            case 16:
                ((IconTextRightHolder) holder).clickBox.setOnClickListener(((SleepTimerItem) item).getClickListener());
                ((IconTextRightHolder) holder).bind(((SleepTimerItem) item));
                break;
            case 27:
                ((TextOrResourceHolder) holder).bind((MenuItemType27) item);
                break;
            case 28:
                ((GrayHeaderHolder) holder).bind((MenuItemType28) item);
                break;
            case 35:
                ((TextOrResourceBodyHolder) holder).bind((MenuItemType35) item);
                break;
            case 34:
                ((MarginTextHolder) holder).bind((MenuItemType34) item);
                break;
            case 39:
                ((BigHeaderHolder) holder).bind((MenuItemType39) item);
                break;
            case 23:
                ((SimplePlaceholderHolder) holder).bind((MenuItemType23) item);
                break;
            case 48:
                ((StyledTextHolder) holder).bind((MenuItemType48) item);
                break;
            case 38:
                ((TextOnlyHolder) holder).bind((MenuItemType38) item);
                break;
            case 36:
                ((PremiumHolder) holder).bind((MenuItemType36) item);
                break;
            case 47:
                ((ClickableTextHolder) holder).bind((MenuItemType47) item);
                break;
            // For types 40, 42 and 41, bind runs first and the listener is set after it, so the
            // item's listener replaces any that bind put on the same view.
            case 40:
                ((RadioItemHolder) holder).bind((MenuItemType40) item);
                ((RadioItemHolder) holder).itemClickBox.setOnClickListener(((MenuItemType40) item).getClickListener());
                break;
            case 42:
                ((ButtonItemHolder) holder).bind((MenuItemType42) item);
                ((ButtonItemHolder) holder).itemClickBox.setOnClickListener(((MenuItemType42) item).getClickListener());
                break;
            case 41:
                ((SimpleTextButtonHolder) holder).bind((MenuItemType41) item);
                ((SimpleTextButtonHolder) holder).clickView.setOnClickListener(((MenuItemType41) item).getClickListener());
                break;
            case 50:
                ((HighlightListItemHolder) holder).bind((SelectableItem) item);
                break;
            case 44:
                ((StationHolder) holder).bind((MenuItemType44) item);
                break;
            // The listener goes on the whole item view, before bind.
            case 26:
                ((ListItemHolder) holder).itemView.setOnClickListener(((MenuItemType26) item).getClickListener());
                ((ListItemHolder) holder).bind((MenuItemType26) item);
                break;
            case 43:
                ((VolumeSliderHolder) holder).rebind((MenuItemType43) item);
                break;
            case 60:
                ((TitleItemHolder) holder).bind((MenuItemType60) item);
                break;
            case 20:
                ((AlertCardHolder) holder).bind((MenuItemType20) item);
                break;
            case 64:
                ((TitleResItemHolder) holder).bind((MenuItemType64) item);
                break;
            case 61:
                ((IconItemHolder) holder).bind((MenuItemType61) item);
                break;
            case 51:
                ((ActionItemHolder) holder).bind((MenuItemType51) item);
                break;
            case 59:
                ((ActionTextItemHolder) holder).bind((MenuItemType59) item);
                break;
            case 30:
                ((FillHeightHolder) holder).fillRemainingHeight();
                break;
            case 37:
                ((LockableListItemHolder) holder).bind((SpacerItem) item);
                ((LockableListItemHolder) holder).itemView.setOnClickListener(((SpacerItem) item).getClickListener());
                break;
        }

        // Runs after every bind that passes the gate, including types with no case, so recycled
        // rows take on the current theme.
        ThemeHelper.applyThemeInstant(activity, holder.itemView);
    }

    /**
     * Every layout is inflated against the parent with attachToRoot false, so the parent's layout
     * params apply while RecyclerView does the attaching. Types 10, 19, 13, 56, 5, 52, 53, 11, 14,
     * 17 and 18 share the plain BaseHolder with different layouts. Types 48 and 34 use the same
     * layout with different holders.
     */
    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int type) {
        switch (type) {
            case 65:
                return new ActionPairItemHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_settings_two_buttons, parent, false));
            case 66:
                return new TextItemHolder(LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.layout_settings_premium_is_active, parent, false));
            // Types 10, 19, 13, 56, 5, 52 and 53 have no case in onBindViewHolder, so apart from
            // theming these rows stay as inflated.
            case 10:
                return new BaseHolder(LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.layout_settings_item_space, parent, false));
            case 19:
                return new BaseHolder(LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.layout_settings_non_full_divider, parent, false));
            case 13:
                return new BaseHolder(LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.layout_settings_item_space_long, parent, false));
            case 56:
                return new BaseHolder(LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.layout_settings_divider_gradient_1px, parent, false));
            case 5:
                return new BaseHolder(LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.layout_explore_divider_top, parent, false));
            case 57:
                return new HeaderItemHolder(LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.layout_settings_header_with_centered_icon, parent, false));
            case 58:
                return new SecondaryHeaderItemHolder(LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.layout_settings_header_with_extra_line, parent, false));
            case 30:
                return new FillHeightHolder(LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.layout_settings_divider_last, parent, false));
            case 6:
                return new HeaderHolder(LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.layout_settings_header, parent, false));
            case 22:
                return new SettingsValueHolder(LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.layout_settings_double_with_icon_item, parent, false));
            case 40:
                return new RadioItemHolder(LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.layout_settings_double_with_radio_item, parent, false));
            case 52:
                return new BaseHolder(LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.layout_settings_item_space_2x, parent, false));
            case 53:
                return new BaseHolder(LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.layout_settings_item_space_3x, parent, false));
            // Types 63, 29, 3, 49, 62, 32 and 31 also have no bind case; only theming reaches them
            // after creation.
            case 63:
                return new ThemedPanelHolder(LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.layout_settings_divider_1px_with_line, parent, false));
            case 29:
                return new ThemedSurfaceHolder(LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.layout_settings_divider_1px, parent, false));
            case 41:
                return new SimpleTextButtonHolder(LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.layout_settings_simple_text_button, parent, false));
            case 47:
                return new ClickableTextHolder(LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.layout_settings_premium_promo, parent, false));
            case 42:
                return new ButtonItemHolder(LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.layout_settings_double_with_button_item, parent, false));
            case 48:
                return new StyledTextHolder(LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.layout_settings_gray_first_header, parent, false));
            case 7:
                return new SettingsItemHolder2(LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.layout_settings_double_item, parent, false));
            case 11:
                // The v declared here is in scope for the whole switch block, so later cases
                // assign it without declaring it again.
                View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_settings_user_account_info, parent, false);
                return new BaseHolder(v);
            case 15:
                v = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_settings_user_logged_account, parent, false);
                return new PremiumUserHolder(v);
            case 12:
                return new TextHolder(LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.layout_settings_section_header_primary, parent, false));
            case 14:
                // The bold header typeface is applied once at creation and not rebound, so it
                // stays on the view across recycling. The null check covers a layout without that
                // id.
                v = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_settings_user_advanced_info, parent, false);
                TextView title = v.findViewById(R.id.premiumHeader);
                if (title != null) {
                    title.setTypeface(headerFont, Typeface.BOLD);
                }
                return new BaseHolder(v);
            case 9:
                return new IntegrationHolder(LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.layout_settings_integrations, parent, false));
            case 17:
                // The click target inside this layout is found by id later, in onBindViewHolder.
                v = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_settings_support_us, parent, false);
                ExploreBannerImageView imageView = v.findViewById(R.id.supportUsImage);
                return new BaseHolder(v);
            case 18:
                v = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_settings_simple_text, parent, false);
                return new BaseHolder(v);
            case 16:
                return new IconTextRightHolder(LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.layout_settings_sleep_timer, parent, false));
            case 25:
                return new BasicStationHolder(LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.layout_settings_station, parent, false));
            case 44:
                return new StationHolder(LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.layout_settings_station_simple, parent, false));
            case 45:
                return new GridHolder(LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.layout_settings_icons_grid, parent, false));
            case 23:
                return new SimplePlaceholderHolder(LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.layout_settings_simple_placeholder, parent, false));
            case 26:
                return new ListItemHolder(LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.layout_settings_more, parent, false));
            case 36:
                return new PremiumHolder(LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.layout_settings_actions_grid, parent, false));
            case 35:
                return new TextOrResourceBodyHolder(LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.layout_settings_half_gray_divider, parent, false));
            case 55:
                return new BadgeRadioItemHolder(LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.layout_settings_premium_radio_item, parent, false));
            case 60:
                return new TitleItemHolder(LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.layout_settings_section_header, parent, false));
            case 20:
                return new AlertCardHolder(LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.layout_settings_text_with_button, parent, false));
            case 64:
                return new TitleResItemHolder(LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.layout_settings_simple_with_icon, parent, false));
            case 61:
                return new IconItemHolder(LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.layout_settings_simple_with_badge, parent, false));
            case 51:
                return new ActionItemHolder(LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.layout_settings_double_with_icon_v2_item, parent, false));
            case 59:
                return new ActionTextItemHolder(LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.layout_settings_full_size_button, parent, false));
            case 37:
                return new LockableListItemHolder(LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.layout_settings_more_lite, parent, false));
            case 28:
                return new GrayHeaderHolder(LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.layout_settings_gray_header, parent, false));
            case 24:
                return new ButtonHolder(LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.layout_settings_single_button, parent, false));
            case 27:
                return new TextOrResourceHolder(LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.layout_settings_gray_divider, parent, false));
            case 34:
                return new MarginTextHolder(LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.layout_settings_gray_first_header, parent, false));
            case 3:
                return new EmptyStateHolder(LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.layout_explore_divider, parent, false));
            case 43:
                return new VolumeSliderHolder(LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.layout_settings_volume, parent, false));
            case 49:
                return new ThemeSwatchHolder(LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.layout_settings_colors_free_grid, parent, false));
            case 62:
                return new ThemedBackgroundHolder(LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.layout_settings_divider_1px_full, parent, false));
            case 38:
                return new TextOnlyHolder(LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.layout_settings_one_line_text, parent, false));
            case 39:
                return new BigHeaderHolder(LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.layout_settings_header_big, parent, false));
            case 50:
                return new HighlightListItemHolder(LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.layout_settings_unlock_premium, parent, false));
            // Though default sits mid-switch, Java tries every case label first, so types 8, 33,
            // 32 and 31 below still match. Any other unlisted type, type 2 included, gets a
            // SimpleIconTextHolder.
            default:
                return new SimpleIconTextHolder(LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.layout_settings_simple, parent, false));
            case 8:
                return new SettingsItemHolder(LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.layout_settings_checkbox, parent, false));
            case 33:
                return new SwitchHolder(LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.layout_settings_checkbox_single, parent, false));
            case 32:
                return new PlaceholderHolder(LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.layout_settings_section_round_bottom, parent, false));
            case 31:
                return new LoadingHolder(LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.layout_settings_section_round_top, parent, false));
        }
    }

    /**
     * Calls the base implementation, then detaches a volume slider from its observer, so a
     * recycled row stops observing until rebind attaches it again.
     */
    @Override
    public void onViewRecycled(@NonNull RecyclerView.ViewHolder holder) {
        super.onViewRecycled(holder);
        if (holder instanceof VolumeSliderHolder) {
            ((VolumeSliderHolder) holder).unregisterVolumeObserver();
        }
    }
}
