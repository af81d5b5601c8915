/*
 * Header row of the favourites list: a set of action cards, a horizontal strip of tiles in an
 * ActionsLayout, and an optional banner ad. The strip shows either recent media (mode 1) or the
 * playback queue (mode 2), chosen by a preference, with a shop tile first unless the user is
 * ad-free and a "more" tile at the end. One render callback draws every tile by its index: 0 is a
 * station, 1 the shop, 2 "more". Taps go to the ItemClickListener set through setClickListener,
 * with codes 1, 9, 11 and 12. Scroll state is saved to the CacheManager, keyed by item id, when
 * scrolling goes idle and is restored in restoreState. bind() rebuilds the strip, sometimes after
 * a 200 ms delay, and creates, rebinds or removes the banner holder.
 */
package app.dash;

import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.os.Parcelable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.DefaultItemAnimator;

import com.google.android.material.card.MaterialCardView;
import com.belritra.widget.actionslayout.ActionsLayout;
import com.hv.galsarel.base.R;
import com.hv.galsarel.managers.queue.QueueManager;
import com.hv.galsarel.proto.prefs.Prefs;
import com.hv.galsarel.proto.views.BadgeActionView;
import com.hv.galsarel.proto.views.ImageViewLogo;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

import app.ads3.AdViewCache;
import app.ads3.CacheManager;
import app.feed.items.AdBlock;
import app.radio.RadioStationBase;
import app.search.holder.SearchAdHolder;
import app.station.AdSizeProvider;
import app.station.ItemCache;
import app.station.ItemClickListener;
import app.station.StationItem;
import app.storage.Station;
import app.transform.CircleTransform;
import app.user.UserManager;
import billing.store.BillingPrefsStore;
import app.holders.BaseStateHolder;
import app.image.ImageLoader;
import app.theme.ThemeHelper;
import app.cover.VariousHelper;
import app.feed.items.ListItem;

import java.util.ArrayList;

public class FavHorizontalHolder extends BaseStateHolder {

    private final ActionsLayout actionsLayout;
    private final View shadowView;
    private final BadgeActionView userBadge;
    private final FrameLayout adContainer;
    private final FavConfig settings;
    private final BillingPrefsStore adsChecker;
    private final OnItemActionListener actionListener;
    private final CacheManager stateStore;
    private final AdSizeProvider adProvider;
    private final AdViewCache stateHelper;
    private final OnAdLoadListener adLoadListener;
    private final QueueManager queueManager;
    private final StationFilter itemChecker;
    /**
     * Null whenever no banner is shown; created lazily in bind().
     */
    private SearchAdHolder adHolder;
    private SearchAdHolder.AdClickCallback adCallbacks = null;
    private final HorizontalScrollView scrollView;
    /**
     * userIsPro from the previous bind; while true the shop tile shows a loader instead of the
     * crown icon.
     */
    private boolean proActive = false;
    /**
     * Posts delayed strip rebuilds; every bind clears it, so only the latest pending rebuild runs.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Applied only when the strip already holds tiles beyond the fixed shop tile; stays null until
     * setItemAnimator is called.
     */
    private DefaultItemAnimator itemAnimator;
    private final MaterialCardView noAdsButton;
    private final MaterialCardView premiumButton;
    private ItemClickListener clickListener;
    /**
     * Despite its name it stores the last seen queue hash, which bind() compares to detect a
     * changed queue.
     */
    private int lastQueueSize = 0;

    public FavHorizontalHolder(View itemView,
                               @Nullable RecyclerView.RecycledViewPool viewPool,
                               @Nullable OnItemActionListener actionListener,
                               CacheManager stateStore,
                               FavConfig settings,
                               AdSizeProvider adProvider,
                               AdViewCache stateHelper,
                               OnAdLoadListener adLoadListener,
                               SearchAdHolder.AdClickCallback adCallbacks,
                               QueueManager queueManager,
                               StationFilter itemChecker) {
        super(itemView);
        this.queueManager = queueManager;
        this.itemChecker = itemChecker;

        this.adLoadListener = adLoadListener;
        this.adCallbacks = adCallbacks;
        this.settings = settings;
        this.adsChecker = new BillingPrefsStore(itemView.getContext());
        this.actionListener = actionListener;
        this.stateStore = stateStore;
        this.adProvider = adProvider;
        this.stateHelper = stateHelper;
        actionsLayout = itemView.findViewById(R.id.actionsLayout);
        shadowView = itemView.findViewById(R.id.recent_shadow);
        scrollView = itemView.findViewById(R.id.scrollView);
        userBadge = itemView.findViewById(R.id.fav_action_user_txt);
        adContainer = itemView.findViewById(R.id.adBox);

        // One shared listener for all cards, forwarding the tapped card's view id.
        View.OnClickListener onClickListener = v -> {
            if (this.actionListener != null) {
                this.actionListener.onItemClick(v.getId());
            }
        };

        int cardBgColor = ThemeHelper.getBackgroundColor(itemView.getContext());
        MaterialCardView buttonSearch = itemView.findViewById(R.id.fav_action_search);
        MaterialCardView buttonFavorite = itemView.findViewById(R.id.fav_action_music);
        MaterialCardView buttonSettings = itemView.findViewById(R.id.fav_action_settings);
        MaterialCardView buttonSort = itemView.findViewById(R.id.fav_action_sort);
        MaterialCardView buttonLayout = itemView.findViewById(R.id.fav_action_layout);
        MaterialCardView buttonEdit = itemView.findViewById(R.id.fav_action_edit);
        MaterialCardView buttonUser = itemView.findViewById(R.id.fav_action_user);
        noAdsButton = itemView.findViewById(R.id.fav_action_no_ads);
        premiumButton = itemView.findViewById(R.id.fav_action_premium);

        // All nine cards get the same ripple, background and click handling.
        for (MaterialCardView button : new MaterialCardView[]{buttonSearch, buttonFavorite,
                buttonSettings, buttonSort, buttonLayout, buttonEdit, buttonUser, noAdsButton, premiumButton}) {
            button.setRippleColorResource(R.color.m3_app_action_button_selector);
            button.setCardBackgroundColor(cardBgColor);
            button.setOnClickListener(onClickListener);
        }

        if (viewPool != null) {
            actionsLayout.setSharedRecycledViewPool(viewPool);
        }

        actionsLayout.setBackgroundColor(ThemeHelper.getToolbarBgColor(itemView.getContext()));
        actionsLayout.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO);
        actionsLayout.setRecyclerImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO);
        // Tiles are recycled, so every branch resets the listeners and icon it uses.
        actionsLayout.setOnItemRender((item, tileView) -> {
            StationItem stationItem = (StationItem) item;
            ImageViewLogo logo = tileView.findViewById(R.id.logo);
            TextView text = tileView.findViewById(R.id.text);
            View clickView = tileView.findViewById(R.id.item_click);
            View loader = tileView.findViewById(R.id.loader);

            // The inner click view is always hidden, and taps are handled on tileView itself.
            clickView.setVisibility(View.GONE);

            Picasso pic = ImageLoader.get(tileView.getContext()).picasso();

            Drawable placeholder;
            // Index 1 is the shop tile and index 2 the "more" tile; station tiles have index 0.
            if (stationItem.getIndex() > 0) {
                // Cancels any pending logo load so a recycled station tile does not later receive
                // the old station's image.
                pic.cancelRequest(logo);
                switch (stationItem.getIndex()) {
                    case 1: { // shop
                        text.setText(com.hv.galsarel.translations.R.string.shop_title);
                        logo.setScaleType(ImageView.ScaleType.FIT_CENTER);

                        int color = ThemeHelper.getThemeAttrColor(tileView.getContext(), R.attr.theme_primary);

                        // For pro users the crown is cleared and the loader below is shown in its
                        // place.
                        if (proActive) {
                            logo.setImageDrawable(null);
                        } else {
                            logo.setImageDrawable(ThemeHelper.getTintedDrawable(tileView.getContext(), R.drawable.ic_crown_full, color));
                        }

                        logo.setShowBgColor(false);
                        logo.setThemeColor(false, color);
                        logo.setPlaying(false, false);

                        // Shop tap reports code 9 with no station.
                        tileView.setOnClickListener(v -> {
                            ItemClickListener clickListener = this.getClickListener();
                            if (clickListener != null) {
                                clickListener.onClick(tileView, 9, null);
                            }
                        });
                        // Cleared because the same tile view may earlier have held a station tile
                        // with a long-press handler.
                        tileView.setOnLongClickListener(null);

                        loader.setVisibility(proActive ? View.VISIBLE : View.GONE);

                        break;
                    }
                    case 2: { // more
                        text.setText(com.hv.galsarel.translations.R.string.label_more);
                        logo.setScaleType(ImageView.ScaleType.CENTER_INSIDE);

                        int color = settings.getAccentColor();

                        logo.setImageDrawable(ThemeHelper.getTintedDrawable(tileView.getContext(), R.drawable.ic_more_circles, color));

                        logo.setShowBgColor(true);
                        logo.setThemeColor(false, color);
                        logo.setPlaying(false, false);

                        // "More" tap reports code 11 with no station.
                        tileView.setOnClickListener(v -> {
                            ItemClickListener clickListener = this.getClickListener();
                            if (clickListener != null) {
                                clickListener.onClick(tileView, 11, null);
                            }
                        });
                        tileView.setOnLongClickListener(null);

                        break;
                    }
                }
            } else {

                placeholder = ImageLoader.getLogoPlaceholder(tileView.getContext(), 1);

                logo.setScaleType(ImageView.ScaleType.FIT_XY);
                // Cancelled before the new load so a slow request for the tile's previous station
                // cannot overwrite this logo.
                pic.cancelRequest(logo);
                RequestCreator logoRequest = pic.load(stationItem.getLogo());
                logoRequest.placeholder(placeholder);
                logoRequest.error(placeholder);
                logoRequest.transform(new CircleTransform());
                logoRequest.into(logo);

                logo.setPlayIndicatorVisible(stationItem.isPlaying());
                logo.setShowBgColor(true);
                logo.setThemeColor(true, 0);
                text.setText(stationItem.getDisplayName());
                text.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_YES);

                // Station tap reports code 1 with the tile's station.
                tileView.setOnClickListener(v -> {
                    ItemClickListener clickListener = this.getClickListener();
                    if (clickListener != null) {
                        clickListener.onClick(tileView, 1, ((StationItem) item).getStation());
                    }
                });
                // Long press reports code 12 and consumes the event.
                tileView.setOnLongClickListener(v -> {
                    ItemClickListener clickListener = this.getClickListener();
                    if (clickListener != null) {
                        clickListener.onClick(tileView, 12, ((StationItem) item).getStation());
                    }
                    return true;
                });
                tileView.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_YES);
                tileView.setContentDescription(null);

            }
        });
        // Starts without an animator so the first fill appears at once; bind() decides later.
        actionsLayout.setItemAnimator(null);
        // Scroll position is persisted each time scrolling settles.
        actionsLayout.setOnScrollIdle(idleState -> persistState());

        // Seeds the strip with only the shop tile, which is the state bind() treats as "not yet
        // filled" and handles without delay.
        if (!adsChecker.isAdFree()) {
            ArrayList<ListItem> items = new ArrayList<>();
            StationItem buttonShop = new StationItem();
            buttonShop.setIndex(1);
            buttonShop.setPlaying(false);
            items.add(buttonShop);
            this.actionsLayout.setItemsWithCallbackAndLayoutWait(items, false, null, false);
        }

        // The separator covers the status bar plus the toolbar, e.g. a 72 px inset and a 168 px
        // toolbar give 240 px; when no inset is recorded the status bar height is read instead.
        if (ThemeHelper.isEdgeToEdgeAllowed(itemView.getContext())) {
            View topSeparator = itemView.findViewById(R.id.topSeparator);
            topSeparator.setBackgroundColor(ThemeHelper.getToolbarBgColor(itemView.getContext()));
            int inset = VariousHelper.topInset;
            if (inset == 0) {
                inset = VariousHelper.getStatusBarHeight(itemView.getContext());
            }
            topSeparator.getLayoutParams().height = inset + itemView.getResources().getDimensionPixelSize(R.dimen.toolbar_real_size);
            topSeparator.requestLayout();
        }
    }

    /**
     * Inflated with attachToRoot false because the RecyclerView attaches the row itself.
     */
    public static FavHorizontalHolder create(@NonNull ViewGroup parent,
                                             RecyclerView.RecycledViewPool viewPool,
                                             OnItemActionListener actionListener,
                                             CacheManager stateStore,
                                             FavConfig settings,
                                             AdSizeProvider adProvider,
                                             AdViewCache stateHelper,
                                             OnAdLoadListener adLoadListener,
                                             SearchAdHolder.AdClickCallback adCallbacks,
                                             QueueManager queueManager,
                                             StationFilter itemChecker) {
        final LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        return new FavHorizontalHolder(
                inflater.inflate(R.layout.layout_fav_horizontal_stations, parent, false),
                viewPool,
                actionListener,
                stateStore,
                settings,
                adProvider,
                stateHelper,
                adLoadListener,
                adCallbacks,
                queueManager,
                itemChecker
        );
    }

    @Nullable
    private AdBlock loadAdConfig() {

        AdBlock block = AdBlock.fromPrefs(
                itemView.getContext(),
                "ads_fav_banner_enabled",
                "ads_fav_banner_format",
                "ads_fav_banner_size",
                "ads_fav_banner_high_status",
                "ads_fav_banner_high_unit_id",
                "ads_fav_banner_mid_status",
                "ads_fav_banner_mid_unit_id",
                "ads_fav_banner_low_status",
                "ads_fav_banner_low_unit_id"
        );

        if (block != null && block.adSize == null && adProvider != null) {
            block.adSize = adProvider.getAdSize();
            block.isAdaptive = true;
        }

        return block;
    }

    @Override
    public Parcelable saveState() {
        return actionsLayout.getSaveInstanceState();
    }

    @Override
    public void restoreState() {
        if (stateStore != null) {
            Parcelable restore = stateStore.get(getItemId());
            if (restore != null) {
                actionsLayout.restoreLayoutState(restore);
            } else {
                actionsLayout.scrollToStart();
            }
            stateStore.track(getItemId(), this);
        }
    }

    @Override
    public void persistState() {
        if (stateStore != null) {
            stateStore.put(getItemId(), saveState());
        }
    }

    public ItemClickListener getClickListener() {
        return this.clickListener;
    }

    public void setClickListener(ItemClickListener clickListener) {
        this.clickListener = clickListener;
    }

    /**
     * Applies the current pro state, strip mode, favourites count and banner settings; the strip
     * rebuild runs inside a Runnable so it can be deferred.
     */
    public void bind(RadioStationBase lastPlay, ItemCache cache, int favsCount, boolean isFavoriteAvailable, boolean userIsPro) {

        boolean wasProActive = this.proActive;
        this.proActive = userIsPro;

        // True only when the pro state changed since the previous bind; mode 2 uses it to redraw
        // tile 0.
        boolean updatePro = this.proActive != wasProActive;

        // 0 hides the strip, 1 shows recent media, 2 the queue; any other value leaves the strip
        // items as they are.
        int displayMode = Prefs.getInstance(itemView.getContext()).getStoriesInFav();

        Runnable actions = () -> {
            switch (displayMode) {
                case 1: {
                    ArrayList<ListItem> items = (ArrayList) cache.getRecentMedia();

                    // Caps recent media at 20, e.g. 25 items become 20, then 21 with "more" and 22
                    // with the shop tile.
                    if (items.size() > 20) {
                        ArrayList<ListItem> newItems = new ArrayList<>();
                        for (int i = 0; i < 20; i++) {
                            newItems.add(items.get(i));
                        }
                        items = newItems;
                    }

                    // In mode 1 the "more" tile is added whenever there is any recent item.
                    if (!items.isEmpty()) {
                        StationItem buttonMore = new StationItem();
                        buttonMore.setIndex(2);
                        buttonMore.setPlaying(false);
                        items.add(buttonMore);
                    }

                    // Number of fixed leading tiles; the animator is used only if the strip
                    // already has more than these, so the first real fill is not animated.
                    int offset = 1;

                    if (!this.adsChecker.isAdFree()) {
                        StationItem buttonShop = new StationItem();
                        buttonShop.setIndex(1);
                        buttonShop.setPlaying(false);
                        items.add(0, buttonShop);
                    } else {
                        offset = 0;
                    }

                    this.actionsLayout.setItemAnimator(this.actionsLayout.getItems().size() > offset ? this.itemAnimator : null);

                    this.actionsLayout.setItemsWithCallback(items, false, () -> {

                    });

                    break;
                }
                case 2: {
                    // A changed hash means a different queue; on the first bind any non-zero hash
                    // also counts as a change, since the stored value starts at 0.
                    int prevStationQuesSize = this.queueManager.getQueueHash();
                    boolean rebind = prevStationQuesSize != this.lastQueueSize;
                    this.lastQueueSize = this.queueManager.getQueueHash();

                    ArrayList<ListItem> items = new ArrayList<>();
                    for (Station station : this.queueManager.getQueue()) {
                        StationItem stationItem = StationItem.fromStation(station);
                        // Marks a tile as playing when the filter matches its station.
                        stationItem.setPlaying(itemChecker.matches(station));
                        items.add(stationItem);
                    }

                    // A queue of 30 becomes 20 stations plus "more"; queues of 20 or fewer get no
                    // "more" tile.
                    if (items.size() > 20) {
                        ArrayList<ListItem> newItems = new ArrayList<>();
                        for (int i = 0; i < 20; i++) {
                            newItems.add(items.get(i));
                        }
                        // the "more" button is only shown when the queue was cut
                        if (!newItems.isEmpty()) {
                            StationItem buttonMore = new StationItem();
                            buttonMore.setIndex(2);
                            buttonMore.setPlaying(false);
                            newItems.add(buttonMore);
                        }
                        items = newItems;
                    }

                    int offset = 1;

                    if (!this.adsChecker.isAdFree()) {
                        StationItem buttonShop = new StationItem();
                        buttonShop.setIndex(1);
                        buttonShop.setPlaying(false);
                        items.add(0, buttonShop);
                    } else {
                        offset = 0;
                    }

                    // Drops the saved scroll and jumps to the start so a position from the old
                    // queue is not restored.
                    if (rebind) {
                        stateStore.remove(getItemId());
                        actionsLayout.scrollToStart();
                    }

                    this.actionsLayout.setItemAnimator(this.actionsLayout.getItems().size() > offset ? this.itemAnimator : null);

                    this.actionsLayout.setItemsWithCallback(items, false, () -> {

                    });

                    // Redraws position 0, the shop tile when it is present, so its crown or loader
                    // follows the new pro state.
                    if (updatePro) {
                        actionsLayout.notifyItemChanged(0);
                    }
                    break;
                }
            }
        };

        // Cancels a rebuild still pending from an earlier bind.
        mainHandler.removeCallbacksAndMessages(null);
        // Runs at once while the strip holds only its seed content (nothing when ad-free, the shop
        // tile otherwise); later rebuilds wait 200 ms.
        if ((this.adsChecker.isAdFree() && actionsLayout.getItems().isEmpty()) || (!this.adsChecker.isAdFree() && actionsLayout.getItems().size() == 1)) {
            actions.run();
        } else {
            mainHandler.postDelayed(actions, 200);
        }

        // The no-ads card is offered only to users who are not ad-free.
        this.noAdsButton.setVisibility(this.adsChecker.isAdFree() ? View.GONE : View.VISIBLE);

        this.userBadge.setText(UserManager.getInstance().loadUserData(this.userBadge.getContext()).isLoggedIn() ? com.hv.galsarel.translations.R.string.fav_user_account_action : com.hv.galsarel.translations.R.string.fav_user_login_action);

        this.actionsLayout.setVisibility(displayMode == 0 ? View.GONE : View.VISIBLE);

        this.shadowView.setVisibility(View.GONE);
        // The scroll area is hidden when there are no favourites.
        this.scrollView.setVisibility(favsCount == 0 ? View.GONE : View.VISIBLE);

        AdBlock adBlockSettings = loadAdConfig();
        // Without a banner the container is hidden and any existing holder is removed and its
        // cached ad views destroyed.
        if (this.adsChecker.isAdFree() || adBlockSettings == null) {

            this.adContainer.setVisibility(View.GONE);

            if (this.adHolder != null) {
                this.adContainer.removeView(this.adHolder.itemView);
                this.adContainer.removeAllViews();
                this.adHolder = null;
                stateHelper.destroyViews();
            }
        } else {

            // The holder is created once and rebound on later binds; its load callback notifies
            // adLoadListener when one is set.
            if (this.adHolder == null) {
                this.adContainer.setVisibility(View.VISIBLE);

                this.adHolder = SearchAdHolder.create(this.adContainer, stateHelper, false, adCallbacks, adView -> {
                    if (adLoadListener != null) {
                        adLoadListener.onAdLoadSuccess();
                    }
                }, true);
                this.adContainer.addView(this.adHolder.itemView);
                this.adHolder.bind(adBlockSettings, 0);
            } else {
                this.adHolder.bind(adBlockSettings, 0);
            }
        }

    }

    /**
     * Must be set before bind() for strip updates to animate; null turns animation off.
     */
    public void setItemAnimator(DefaultItemAnimator itemAnimator) {
        this.itemAnimator = itemAnimator;
    }

    /**
     * Notified each time the banner ad finishes loading.
     */
    public interface OnAdLoadListener {
        void onAdLoadSuccess();
    }
}
