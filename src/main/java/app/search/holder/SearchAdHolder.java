/*
 * Binds one ad slot in a search list. bind fetches an AdHolder for the block from the AdViewCache
 * and sizes and aligns the ad view, placeholder and consent fallback image to the screen width. It
 * then sets the content margins and divider lines and attaches the ad view to the content
 * container, either reusing a loaded ad or starting a new load. Load and error runnables handed to
 * the AdHolder later hide or keep the placeholder and report the position through
 * AdResultCallback. Every placeholder change goes through updatePlaceholderVisibility, which
 * switches to the main thread and lets updateFallbackAd decide whether a remote image takes the
 * slot when personalized-ad consent is missing.
 */
package app.search.holder;

import app.ads2.AdsManager;
import app.ads3.AdViewCache;
import app.holders.BaseViewHolder;
import consent.CmpManager;
import app.cover.ThreadUtils;
import app.cover.VariousHelper;
import app.image.ImageLoader;
import app.feed.items.AdBlock;
import util.log.LogHelper;
import ads.template.NativeAdTemplateView;

import android.content.Context;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.hv.galsarel.base.R;
import com.hv.galsarel.proto.ads.AdHolder;
import com.hv.galsarel.proto.prefs.Prefs;
import com.hv.galsarel.proto.views.AdPlaceholder;
import com.hv.galsarel.proto.views.AppListLine;
import com.squareup.picasso.Callback;

import java.util.ArrayList;
import java.util.List;

public class SearchAdHolder extends BaseViewHolder {

    private final LogHelper.TagBuilder log = LogHelper.create("AdHolder");

    /**
     * The inflated item view itself, cast to ViewGroup, so its height is the height of the whole
     * row.
     */
    private final ViewGroup adContainer;
    /**
     * Holds the ad view; before an ad view is added, bind and the view-changed listener clear
     * earlier AdView or NativeAdTemplateView children from it.
     */
    private final ViewGroup contentContainer;
    private final AdPlaceholder placeholder;
    private final AppListLine lineTop;
    private final AppListLine lineBottom;
    private final AdViewCache adViewCache;
    /**
     * When false, both dividers are hidden; when true, only row 0 hides its top divider.
     */
    private final boolean showLines;
    private final AdResultCallback callback;
    /**
     * Takes effect only on tablets, where it zeroes the item view's padding.
     */
    private final boolean clearPadding;
    /**
     * Fallback image, aligned and sized like the placeholder; taps on it go to AdClickCallback.
     */
    private final ImageView noPersonalizedAdsImage;

    /**
     * itemView must be a ViewGroup that contains the placeholder, lineTop, lineBottom, content and
     * noPersonalizedAdsPlaceholderImage ids. The lookups happen once here, so bind only updates
     * these views. The image click listener tolerates a null AdClickCallback.
     */
    public SearchAdHolder(
            @NonNull View itemView,
            @NonNull AdViewCache adViewCache,
            boolean showLines,
            AdClickCallback adClickCallback,
            @Nullable AdResultCallback callback,
            boolean clearPadding
    ) {
        super(itemView);
        this.clearPadding = clearPadding;
        this.callback = callback;
        this.adViewCache = adViewCache;
        this.showLines = showLines;
        this.adContainer = (ViewGroup) itemView;
        this.placeholder = adContainer.findViewById(R.id.placeholder);
        this.lineTop = adContainer.findViewById(R.id.lineTop);
        this.lineBottom = adContainer.findViewById(R.id.lineBottom);
        this.contentContainer = adContainer.findViewById(R.id.content);

        noPersonalizedAdsImage = adContainer.findViewById(R.id.noPersonalizedAdsPlaceholderImage);
        noPersonalizedAdsImage.setOnClickListener(v -> {
            if (adClickCallback != null) adClickCallback.onClick();
        });
    }

    /**
     * Inflates layout_search_ad_new into parent and passes every other argument to the constructor
     * unchanged.
     */
    public static SearchAdHolder create(
            @NonNull ViewGroup parent,
            @NonNull AdViewCache adViewCache,
            boolean showLines,
            AdClickCallback adClickCallback,
            @Nullable AdResultCallback callback, boolean clearPadding
    ) {
        return new SearchAdHolder(inflate(parent, R.layout.layout_search_ad_new), adViewCache, showLines, adClickCallback, callback, clearPadding);
    }

    /**
     * Collects matching children first and removes them afterwards, because removing inside the
     * index loop would shift later children and skip some. Each view is removed from
     * contentContainer and, if it still has a parent after that, from that parent as well. Only
     * AdView and NativeAdTemplateView children are removed; other children stay.
     */
    private void removeAdViews(ViewGroup adContainer) {
        int childCount = adContainer.getChildCount();
        if (childCount > 0) {
            List<View> duplicates = new ArrayList<>();
            for (int i = 0; i < childCount; i++) {
                View child = contentContainer.getChildAt(i);
                if (child instanceof AdView || child instanceof NativeAdTemplateView) {
                    duplicates.add(child);
                }
            }
            if (!duplicates.isEmpty()) {
                for (View view : duplicates) {
                    contentContainer.removeView(view);
                    if (view.getParent() != null) {
                        ((ViewGroup) view.getParent()).removeView(view);
                    }
                }
            }
        }
    }

    /**
     * Android's addView throws for a child that already has a parent, so this must run before a
     * cached ad view is added to another container.
     */
    private void removeFromParent(View child) {
        ViewParent parent = child.getParent();
        if (parent != null) {
            ((ViewGroup) parent).removeView(child);
        }
    }

    /**
     * Order matters here. The layout params are prepared before the view-changed listener captures
     * them, and margins and heights are set before the ad view is attached. The placeholder
     * overrides at the end run after all load-state decisions. position feeds both the cache
     * lookup and the divider choice.
     */
    public void bind(AdBlock block, final int position) {

        final Context context = itemView.getContext();
        final int width = block.getAdWidth(context);
        final int height = block.getAdHeight(context);
        final AdHolder holder = adViewCache.loadAd(block, position).getAdView();
        // 16 dp converted to pixels; at density 2.0 this is 32 px.
        final int sideMargin = (int) (16 * context.getResources().getDisplayMetrics().density);

        /*
         * ---------------------------------------------------------
         * Preset ad container and placeholder. Here we set only the side margins values.
         * The top and bottom margins are set later.
         * ---------------------------------------------------------
         */

        final FrameLayout.LayoutParams params;
        // Starts from a new params object built from the ad view's own params when it has them,
        // otherwise full width with wrap-content height. Gravity and margins are then changed on
        // this object and applied with setLayoutParams.
        if (holder.getAdView().getLayoutParams() == null) {
            params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        } else {
            params = new FrameLayout.LayoutParams(holder.getAdView().getLayoutParams());
        }

        int availableSpace;
        // On tablets the usable width is the screen width minus side_margins on both sides. For
        // example, 1600 px with a 100 px dimension leaves 1400 px. Phones use the full screen
        // width.
        if (VariousHelper.isTablet(context)) {
            int sideMarginsTabletSize = context.getResources().getDimensionPixelSize(R.dimen.side_margins);
            availableSpace = context.getResources().getDisplayMetrics().widthPixels - (sideMarginsTabletSize * 2);
            if (clearPadding) {
                itemView.setPadding(0, 0, 0, 0);
            }
        } else {
            availableSpace = context.getResources().getDisplayMetrics().widthPixels;
        }

        // If the ad plus a 16 dp margin on each side fits, the ad, placeholder and fallback image
        // are start-aligned with that left margin. For example, width 640 px, margin 32 px and
        // screen 1080 px give 32*2+640=704 ≤ 1080, so the ad is start-aligned. A wider ad is
        // centred with both side margins zeroed.
        if (sideMargin * 2 + width <= availableSpace) {

            params.gravity = Gravity.START;
            params.leftMargin = sideMargin;
            holder.getAdView().setLayoutParams(params);

            FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) placeholder.getLayoutParams();
            layoutParams.gravity = Gravity.START;
            layoutParams.leftMargin = sideMargin;
            placeholder.setLayoutParams(layoutParams);
            // The fallback image gets a new params object copied from the placeholder's, so the
            // two views do not share one.
            noPersonalizedAdsImage.setLayoutParams(new FrameLayout.LayoutParams(layoutParams));
        } else {
            params.gravity = Gravity.CENTER;
            params.leftMargin = 0;
            params.rightMargin = 0;
            holder.getAdView().setLayoutParams(params);

            FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) placeholder.getLayoutParams();
            layoutParams.gravity = Gravity.CENTER;
            layoutParams.leftMargin = 0;
            layoutParams.rightMargin = 0;
            placeholder.setLayoutParams(layoutParams);
            noPersonalizedAdsImage.setLayoutParams(new FrameLayout.LayoutParams(layoutParams));
        }

        // Read once, so every open() decision and the final placeholder override in this bind see
        // the same SDK state.
        final boolean mobileAdsInitialized = AdsManager.isMobileAdsInitialized();

        // get ad top & bottom paddings
        final int minPadding = 14;
        // Native blocks pass 0 as the minimum padding; other blocks pass 14.
        final int paddingTop = block.resolveTopDp((block.isNative() ? 0 : minPadding), adContainer.getContext());
        final int paddingBottom = block.resolveBottomDp((block.isNative() ? 0 : minPadding), adContainer.getContext());

        // When the AdHolder swaps in a different view, earlier ad views are cleared first. The new
        // view gets the params prepared above and is inserted at index 0 of contentContainer.
        holder.setOnViewChangedListener(ad -> {

            // We need to remove all ad views before add a new one
            removeAdViews(contentContainer);

            ad.setLayoutParams(params);
            contentContainer.addView(ad, 0);
        });

        // Set paddings to the content container
        FrameLayout.LayoutParams adParamsContent = (FrameLayout.LayoutParams) contentContainer.getLayoutParams();
        // The top and bottom paddings are applied as margins of the content container, not as view
        // padding.
        adParamsContent.topMargin = paddingTop;
        adParamsContent.bottomMargin = paddingBottom;
        contentContainer.setLayoutParams(adParamsContent);

        // Row 0 shows only the bottom divider; later rows show both.
        if (showLines) {
            if (position == 0) {
                lineTop.setVisibility(View.GONE);
                lineBottom.setVisibility(View.VISIBLE);
            } else {
                lineTop.setVisibility(View.VISIBLE);
                lineBottom.setVisibility(View.VISIBLE);
            }
        } else {
            lineTop.setVisibility(View.GONE);
            lineBottom.setVisibility(View.GONE);
        }

        // preset ad & placeholder heights
        int adTotalHeight = height + paddingTop + paddingBottom;
        // A total of 0 means height and both paddings are 0. In that case the container height is
        // taken from a loaded AdView's AdSize in pixels, and left unchanged otherwise.
        if (adTotalHeight == 0) {
            if (holder.isLoaded() && holder.getAdView() instanceof AdView) {
                AdView adView = (AdView) holder.getAdView();
                if (adView.getAdSize() != null) {
                    int adHeight = adView.getAdSize().getHeightInPixels(context);
                    ViewGroup.LayoutParams layoutParams = adContainer.getLayoutParams();
                    layoutParams.height = adHeight;
                    adContainer.setLayoutParams(layoutParams);
                }
            }
        } else {
            // For example, height 250 with paddings 14 and 14 gives 278 for the container. The
            // placeholder is sized to the ad's width and height, and the content container to the
            // ad height at full width.
            ViewGroup.LayoutParams layoutParams = adContainer.getLayoutParams();
            layoutParams.height = adTotalHeight;
            adContainer.setLayoutParams(layoutParams);

            layoutParams = placeholder.getLayoutParams();
            layoutParams.height = height;
            layoutParams.width = width;
            placeholder.setLayoutParams(layoutParams);
            noPersonalizedAdsImage.setLayoutParams(layoutParams);

            layoutParams = contentContainer.getLayoutParams();
            layoutParams.height = height;
            layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
            contentContainer.setLayoutParams(layoutParams);
        }

        // Hides the placeholder and reports the position. When the block's adSize height is 0, the
        // real height is known only after loading. So after the next layout pass this compares the
        // container's measured height with the AdView's AdSize height in pixels and resizes only
        // when they differ.
        Runnable onAdLoaded = () -> {
            updatePlaceholderVisibility(false, "onAdLoaded", holder);
            if (callback != null) {
                callback.onAdResult(position);
            }
            if (block.adSize != null && block.adSize.getHeight() == 0) {
                if (holder.getAdView() instanceof AdView) {
                    final AdView adView = ((AdView) holder.getAdView());
                    adContainer.post(() -> {
                        if (adView.getAdSize() != null) {
                            int adHeight = adView.getAdSize().getHeightInPixels(context);
                            if (adContainer.getMeasuredHeight() != adHeight) {
                                ViewGroup.LayoutParams layoutParams = adContainer.getLayoutParams();
                                layoutParams.height = adHeight;
                                adContainer.setLayoutParams(layoutParams);
                            }
                        }
                    });
                }
            }
        };
        // Keeps the placeholder only while the holder is still not loaded, then reports the
        // position the same way a successful load does.
        Runnable onAdError = () -> {
            updatePlaceholderVisibility(!holder.isLoaded(), "onAdError", holder);
            if (callback != null) {
                callback.onAdResult(position);
            }
        };

        // A view with no parent is attached fresh here. Otherwise the view is already attached
        // somewhere, and the else branch moves it only when its parent is not this container.
        if (holder.getAdView().getParent() == null) {

            // We need to remove all ad views before add a new one
            // because only one can be displayed at a time.
            if (contentContainer.getChildCount() > 0) {
                removeAdViews(contentContainer);
            }

            // An already loaded ad is reused without reloading
            if (holder.isLoaded()) {
                updatePlaceholderVisibility(false, "1", holder);
            } else if (holder.hasFailed()) {
                // A failed holder keeps the placeholder and is not reopened.
                updatePlaceholderVisibility(true, "1-1", holder);
            } else {
                // The listeners are set before open(), so a result reported after the load starts
                // reaches them.
                holder.setOnLoadedListener(onAdLoaded);
                holder.setOnErrorListener(onAdError);
                // Without an initialized ads SDK the load is not started here, and the placeholder
                // stays up; for non-native blocks it is forced visible again at the end.
                if (mobileAdsInitialized) holder.open();
                updatePlaceholderVisibility(true, "4", holder);
            }

            contentContainer.addView(holder.getAdView(), 0);
        } else {
            // The placeholder follows the current load state. Listeners are attached only while
            // the ad is neither loaded nor failed.
            final boolean isLoaded = holder.isLoaded();
            updatePlaceholderVisibility(!isLoaded, "5", holder);
            if (!isLoaded) {
                if (holder.hasFailed()) {
                    updatePlaceholderVisibility(true, "6-1", holder);
                } else {
                    holder.setOnLoadedListener(onAdLoaded);
                    holder.setOnErrorListener(onAdError);
                }
            }

            // A view attached to another parent is detached first, since addView would otherwise
            // throw.
            if (holder.getAdView().getParent() != contentContainer) {

                // We need to remove all ad views before add a new one
                // because only one can be displayed at a time.
                removeAdViews(contentContainer);

                removeFromParent(holder.getAdView());
                contentContainer.addView(holder.getAdView(), 0);
            }

            // Opens a holder that is still unopened, for example one bound earlier while the SDK
            // was not yet initialized.
            if (!holder.isOpened() && mobileAdsInitialized) {
                holder.open();
            }
        }

        // Runs last: native blocks always hide the placeholder, and non-native blocks with an
        // uninitialized SDK always show it. Both override the load-state choices above.
        if (block.isNative()) {
            updatePlaceholderVisibility(false, "8", holder);
        } else {
            if (!mobileAdsInitialized) {
                updatePlaceholderVisibility(true, "9", holder);
            }
        }
    }

    /**
     * The from label only becomes part of the place string passed to updateFallbackAd. Going
     * through ThreadUtils.runOnMainThread lets the load and error runnables call this from
     * whatever thread the AdHolder reports on.
     */
    public void updatePlaceholderVisibility(final boolean isVisible, final String from, final AdHolder holder) {
        ThreadUtils.runOnMainThread(() -> {
            placeholder.setVisibility(isVisible ? View.VISIBLE : View.GONE);
            updateFallbackAd(isVisible, holder, "updatePlaceholderVisibility-updateFallbackAd-" + from);
        });
    }

    /**
     * Receives the bound position once the ad loads or fails.
     */
    public interface AdResultCallback {
        void onAdResult(int position);
    }

    /**
     * Fires when the fallback image is tapped.
     */
    public interface AdClickCallback {
        void onClick();
    }

    /**
     * The image is shown only when all of these hold: a CmpManager instance exists, the
     * placeholder is being shown, and the holder enables fallback. Consent must also be supported
     * but not given, and the holder must have an AdBlock with an adSize of 300 by 250. Finally,
     * Prefs must hold a non-empty rectangle placeholder URL. Every other case hides the image; for
     * example, a 320 by 50 banner never gets one.
     */
    private void updateFallbackAd(boolean isVisible, AdHolder holder, String place) {
        CmpManager cmpManager = CmpManager.getInstance();
        if (cmpManager == null) {
            noPersonalizedAdsImage.setVisibility(View.GONE);
            return;
        }

        if (!isVisible) {
            noPersonalizedAdsImage.setVisibility(View.GONE);
            return;
        }

        if (!holder.isFallbackEnabled()) {
            noPersonalizedAdsImage.setVisibility(View.GONE);
            return;
        }

        boolean isConsentSupported = cmpManager.isConsentSupported();
        if (!isConsentSupported) {
            noPersonalizedAdsImage.setVisibility(View.GONE);
            return;
        }

        boolean isConsentGiven = cmpManager.isConsentGiven();
        if (isConsentGiven) {
            noPersonalizedAdsImage.setVisibility(View.GONE);
            return;
        }

        AdBlock adBlock = holder.getAdBlock();
        if (adBlock == null || adBlock.adSize == null) {
            noPersonalizedAdsImage.setVisibility(View.GONE);
            return;
        }

        String placeholderUrl = null;
        if (adBlock.adSize.getWidth() == 300 && adBlock.adSize.getHeight() == 250) {
            placeholderUrl = Prefs.getInstance(noPersonalizedAdsImage.getContext()).getConsentAdPlaceholderRectangle();
        }

        if (TextUtils.isEmpty(placeholderUrl)) {
            noPersonalizedAdsImage.setVisibility(View.GONE);
        } else {
            noPersonalizedAdsImage.setVisibility(View.VISIBLE);
            // Picasso loads the URL into the image; success or failure changes no state here.
            ImageLoader.get(noPersonalizedAdsImage.getContext()).picasso()
                    .load(placeholderUrl)
                    .into(noPersonalizedAdsImage, new Callback() {
                        @Override
                        public void onSuccess() {

                        }

                        @Override
                        public void onError(Exception e) {

                        }
                    });
        }
    }
}
