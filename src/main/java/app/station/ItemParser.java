/*
 * Turns the raw JSON blocks of an explore response into a flat list of feed items. The fluent
 * setters supply the block list, the context and the station and recent-item sources, and must be
 * called before parseItems, which reads them. For each block it reads a span count, an optional
 * title row and the module name, then appends the module's items. After those it adds an optional
 * footer link taken from the block's "next" object. A block with an unknown module adds no content
 * and has its title row removed.
 */
package app.station;

import android.content.Context;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import app.feed.items.AdBlock;
import app.feed.items.ButtonGroupBlock;
import app.feed.items.CarouselBlock;
import app.feed.items.FavouritesItem;
import app.feed.items.GroupItem;
import app.feed.items.ImageItem;
import app.feed.items.LabelButtonItem;
import app.feed.items.LastPlayedItem;
import app.feed.items.LegacyItem;
import app.feed.items.LegacyTitleItem;
import app.feed.items.ListItem;
import app.feed.items.QueueItem;
import app.feed.items.TilesGridItem;
import app.feed.items.TitleLinkItem;
import app.feed.items.WebItem;

import app.model2.NavigationItem;

import com.hv.galsarel.data.RecentTable;
import app.storage.StationRepository;

import java.util.ArrayList;
import java.util.List;

public class ItemParser {

    private List<JsonObject> items;
    private Context context;
    private RecentTable mediaSource;
    private StationRepository itemSource;

    public ArrayList<ListItem> parseItems() {
        ArrayList<ListItem> list = new ArrayList<>();
        // Items must be set first; a null list makes this loop throw.
        for (JsonObject json : items) {
            // spanCount comes from the "premium" field: 1 or 2 are kept, and any other number, a
            // missing field or a non-primitive value leaves 0.
            int spanCount = 0;
            JsonElement element = json.get("premium");
            if (element != null && element.isJsonPrimitive()) {
                switch (element.getAsInt()) {
                    case 1:
                        spanCount = 1;
                        break;
                    case 2:
                        spanCount = 2;
                        break;
                }
            }

            String module = null;
            element = json.get("module");
            // A missing or JSON-null module leaves module null; such a block can still add its
            // title row, but no content or footer.
            if (element != null && !element.isJsonNull()) {
                module = element.getAsString();
            }

            boolean hasLabel = false;
            TitleLinkItem footerLink = null;
            element = json.get("label");
            if (element != null && !element.isJsonNull()) {
                String label = element.getAsString();
                // An empty label counts as no label, so hasLabel stays false and no title row is
                // added.
                if (!TextUtils.isEmpty(label)) {
                    hasLabel = true;

                    // Icon, favourites, last-played and tiles_list blocks get a LegacyItem title
                    // and every other module gets a LegacyTitleItem; both are filled the same way.
                    if ("icons".equals(module) || "favorites_icons".equals(module) || "last_played_icons".equals(module)
                            || "tiles_list".equals(module)) {
                        LegacyItem typeTitle = new LegacyItem();
                        typeTitle.title = label;
                        typeTitle.spanCount = spanCount;
                        // When parsePadding returns true, the title's top padding is cleared.
                        boolean noTopOffset = typeTitle.parsePadding(json, false);
                        if (noTopOffset) {
                            typeTitle.padding.top = null;
                        }
                        element = json.get("next");
                        if (element != null && !element.isJsonNull()) {
                            JsonObject obj = element.getAsJsonObject();
                            if (obj != null) {
                                // A "next" object makes the title actionable with action 2. If its
                                // footer_button text is non-empty, a TitleLinkItem with the same
                                // link and span count is kept to follow the module's content.
                                typeTitle.actionLink = NavigationItem.fromJson(obj);
                                typeTitle.action = 2;
                                if (!TextUtils.isEmpty(typeTitle.actionLink.footer_button)) {
                                    TitleLinkItem titleLinkItem = new TitleLinkItem();
                                    titleLinkItem.next = typeTitle.actionLink;
                                    titleLinkItem.spanCount = spanCount;
                                    footerLink = titleLinkItem;
                                }
                            }
                        }
                        list.add(typeTitle);
                    } else {
                        LegacyTitleItem typeTitle = new LegacyTitleItem();
                        typeTitle.title = label;
                        typeTitle.spanCount = spanCount;
                        boolean noTopOffset = typeTitle.parsePadding(json, false);
                        if (noTopOffset) {
                            typeTitle.padding.top = null;
                        }
                        element = json.get("next");
                        if (element != null && !element.isJsonNull()) {
                            JsonObject obj = element.getAsJsonObject();
                            if (obj != null) {
                                typeTitle.actionLink = NavigationItem.fromJson(obj);
                                typeTitle.action = 2;
                                if (!TextUtils.isEmpty(typeTitle.actionLink.footer_button)) {
                                    TitleLinkItem titleLinkItem = new TitleLinkItem();
                                    titleLinkItem.next = typeTitle.actionLink;
                                    titleLinkItem.spanCount = spanCount;
                                    footerLink = titleLinkItem;
                                }
                            }
                        }
                        list.add(typeTitle);
                    }
                }
            }

            // Example: a block with premium 2, label "Top", module "stations" and a next object
            // with non-empty footer_button yields a LegacyTitleItem with span 2, then the parsed
            // queue items, then a TitleLinkItem with span 2.
            if (module != null) {
                switch (module) {
                    case "stations": {
                        // A null or empty result adds nothing, but the title row already added
                        // stays in the list.
                        ArrayList<ListItem> queue = QueueItem.parseList(json, spanCount, hasLabel);
                        if (queue != null && queue.size() > 0) {
                            list.addAll(queue);
                        }
                        break;
                    }
                    case "lists": {
                        ArrayList<LabelButtonItem> labelButtons = LabelButtonItem.parseList(json, spanCount, hasLabel);
                        if (labelButtons != null && labelButtons.size() > 0) {
                            list.addAll(labelButtons);
                        }
                        break;
                    }
                    case "icons": {
                        GroupItem group = GroupItem.parse(json, spanCount, hasLabel);
                        if (group != null) {
                            list.add(group);
                        }
                        break;
                    }
                    case "favorites_icons": {
                        // Favourites and last-played blocks are always added and use the station
                        // and recent-item sources set on the parser.
                        FavouritesItem favouritesItem = FavouritesItem.create(itemSource, spanCount, json, hasLabel);
                        list.add(favouritesItem);
                        break;
                    }
                    case "last_played_icons": {
                        LastPlayedItem recentItem = LastPlayedItem.create(mediaSource, spanCount, json, hasLabel);
                        list.add(recentItem);
                        break;
                    }
                    case "banner": {
                        CarouselBlock carousel = CarouselBlock.fromJson(json, spanCount, hasLabel);
                        if (carousel != null && carousel.hasItems()) {
                            list.add(carousel);
                        }
                        break;
                    }
                    case "video": {
                        // Video, ad, tiles and html blocks need the context and are skipped when
                        // parsing returns null.
                        ImageItem video = ImageItem.parse(json, context, hasLabel);
                        if (video != null) {
                            list.add(video);
                        }
                        break;
                    }
                    case "ad": {
                        AdBlock ad = AdBlock.fromJson(json, context, hasLabel);
                        if (ad != null) {
                            list.add(ad);
                        }
                        break;
                    }
                    case "tiles_list": {
                        ButtonGroupBlock groupBlock = ButtonGroupBlock.fromJson(json, context, hasLabel);
                        if (groupBlock != null) {
                            list.add(groupBlock);
                        }
                        break;
                    }
                    case "tiles_grid": {
                        TilesGridItem tilesGrid = TilesGridItem.parse(json, context, hasLabel);
                        if (tilesGrid != null) {
                            list.add(tilesGrid);
                        }
                        break;
                    }
                    case "html": {
                        WebItem webItem = WebItem.parse(json, context, hasLabel);
                        if (webItem != null) {
                            list.add(webItem);
                        }
                        break;
                    }
                    default:
                        // unknown module: drop the title that was added for it
                        try {
                            // Only a LegacyTitleItem is removed; that is the title type an unknown
                            // module gets, since every module that gets a LegacyItem has its own
                            // case above.
                            if (list.size() > 0 && list.get(list.size() - 1) instanceof LegacyTitleItem) {
                                list.remove(list.size() - 1);
                            }
                        } catch (Exception e) {
                            //no-op
                        }
                        // Clearing the footer keeps an unknown block from adding any row at all.
                        footerLink = null;
                        break;
                }
                // The footer goes after the module's items, whether or not the module added any.
                if (footerLink != null) {
                    list.add(footerLink);
                }
            }
        }
        // Returns a new list on each call, with blocks in input order.
        return list;
    }

    /**
     * Each setter returns this, so the calls can be chained the way ExploreDataRepository.toItems
     * does.
     */
    public ItemParser setContext(@NonNull Context context) {
        this.context = context;
        return this;
    }

    public ItemParser setItems(@NonNull List<JsonObject> items) {
        this.items = items;
        return this;
    }

    public ItemParser setMediaSource(RecentTable mediaSource) {
        this.mediaSource = mediaSource;
        return this;
    }

    public ItemParser setItemSource(StationRepository itemSource) {
        this.itemSource = itemSource;
        return this;
    }
}
