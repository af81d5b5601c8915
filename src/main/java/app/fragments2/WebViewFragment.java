/*
 * Hosts an in-app browser around a WebView. The factory methods pack the url, flags, a serialized
 * player config and a user agent into the fragment arguments, and onCreateView reads them back to
 * build the toolbar, menus and WebView. With a pre-roll config, the toolbar shows the pre-roll
 * title and may show a bottom button described by the config's extra data. Otherwise it gets
 * refresh, back, forward and share items and shows the second toolbar. WebViewListener sends each
 * navigation request back into handleUrl, which hands mail, phone and app-scheme links to other
 * handlers and drops the JavaScript bridge when a page leaves the app's pages.
 */
package app.fragments2;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.webkit.ConsoleMessage;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;

import com.bugsnag.android.Severity;
import com.google.gson.internal.LinkedTreeMap;
import com.hv.galsarel.activities.DashBoardActivity;
import com.hv.galsarel.activities.WebPlayerActivity;
import com.hv.galsarel.activities.WebViewActivity;
import com.hv.galsarel.base.R;
import com.hv.galsarel.proto.NavigationListener;
import com.hv.galsarel.proto.PlayerConfig;
import com.hv.galsarel.proto.web.AppWebViewBase;

import app.cover.SafeCast;
import app.cover.VariousHelper;

import app.fragments.BaseFragment;
import app.fragments.FragmentName;

import app.link.AppUriHandler;

import app.playservices.StationLinks;

import app.theme.ThemeHelper;

import app.web.JsBridge;

import logging2.Logger;

import util.log.LogHelper;

@FragmentName(simpleFragmentName = "Web")
public class WebViewFragment extends BaseFragment {

    private final LogHelper.TagBuilder logger = LogHelper.create("WebViewFragment");

    /**
     * Taken from the host context in onAttach and cleared in onDetach; null when the host does not
     * implement NavigationListener.
     */
    private transient NavigationListener navigationListener;
    /**
     * Package-visible so WebViewListener can stop loads; null before onCreateView and after
     * onDestroyView, which is why the menu handlers check it.
     */
    AppWebViewBase webView;
    /**
     * WebViewListener swaps this item's action view for a loading indicator while a page loads.
     */
    transient MenuItem homeMenuItem;
    /**
     * Rewritten by WebViewListener on every history update, page start and page finish.
     */
    TextView urlText;
    private Toolbar toolbar;
    /**
     * Parsed from the "config" argument in onCreateView; stays null when no config was passed,
     * which disables the pre-roll branch.
     */
    private PlayerConfig config;

    // Returns true when the url was handled outside of the WebView
    final boolean handleUrl(WebView view, String url) {
        // A null url is left to the WebView, reported as not handled.
        if (url == null) {
            return false;
        }
        // Opens a mail composer; if no activity can take the intent, the exception is swallowed
        // and control drops to the bridge check, returning false.
        if (url.startsWith("mailto:")) {
            try {
                Intent emailIntent = new Intent(Intent.ACTION_SENDTO, Uri.parse(url));
                startActivity(emailIntent);
                return true;
            } catch (Exception e) {
            }
        } else if (url.startsWith("tel:")) {
            try {
                Intent callIntent = new Intent(Intent.ACTION_DIAL, Uri.parse(url));
                startActivity(callIntent);
                return true;
            } catch (Exception e) {
            }
        } else if (AppUriHandler.UriChecker.isGalsarelScheme(url)) {
            long payment_started_time = System.currentTimeMillis();
            AppUriHandler appUriHandler = new AppUriHandler.Builder()
                    .withUri(url)
                    .withActivity(getActivity())
                    .withReferrer("web")
                    .withPayment(null)
                    .build();
            appUriHandler.handleUri("webview_url", payment_started_time);
            return true;
        }
        if (!JsBridge.isAppPage(url)) {
            // The view goes on to another site, which loads without the bridge.
            view.removeJavascriptInterface("GalsarelApp");
        }
        // False lets the WebView load the url itself.
        return false;
    }

    /**
     * Full variant: delegates with isMinimalVersion false, keeping the given player config.
     */
    public static WebViewFragment newInstance(@NonNull String url, boolean isWebPlayerFragment, PlayerConfig config, @Nullable String userAgent) {
        return newInstanceWithOptions(
                url,
                isWebPlayerFragment,
                config,
                false,
                userAgent
        );
    }

    /**
     * Passes no player config and isWebPlayerFragment false, so the view never takes the pre-roll
     * branch.
     */
    public static WebViewFragment newMinimalInstance(@NonNull String url, boolean isMinimalVersion, @Nullable String userAgent) {
        return newInstanceWithOptions(
                url,
                false,
                null,
                isMinimalVersion,
                userAgent
        );
    }

    /**
     * The config is stored as its saveToString form, since the Bundle holds plain values; the user
     * agent is stored only when non-empty, so both null and "" read back as null from
     * getUserAgent.
     */
    public static WebViewFragment newInstanceWithOptions(@NonNull String url, boolean isWebPlayerFragment, PlayerConfig config, boolean isMinimalVersion, @Nullable String userAgent) {
        WebViewFragment fragment = new WebViewFragment();
        Bundle args = new Bundle();
        args.putString("url", url);
        args.putBoolean("isWebPlayerFragment", isWebPlayerFragment);
        args.putBoolean("isMinimalVersion", isMinimalVersion);
        if (config != null) {
            args.putString("config", config.saveToString());
        }
        if (!TextUtils.isEmpty(userAgent)) {
            args.putString("ua", userAgent);
        }
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public int getAnimationType() {
        return 2;
    }

    @Override
    public boolean isToolbarHidden() {
        return true;
    }

    @Override
    public int getNavigationIconRes() {
        return StationLinks.closeIcon;
    }

    @Override
    public Toolbar getToolbar() {
        return toolbar;
    }

    /**
     * A reload request is consumed as one step back while the WebView has history; for example,
     * after moving from page A to page B it returns to A and reports true. Only with no history
     * does it defer to the base class.
     */
    @Override
    public boolean allowsReload() {
        if (webView != null && webView.canGoBack()) {
            webView.goBack();
            return true;
        }
        return super.allowsReload();
    }

    /**
     * Never null: "" when there are no arguments; reflects the last loadUrl call because that call
     * overwrites the "url" argument.
     */
    @NonNull
    public String getUrl() {
        return getArguments() != null ? getArguments().getString("url", "") : "";
    }

    @Nullable
    public String getUserAgent() {
        return getArguments() != null ? getArguments().getString("ua", null) : null;
    }

    /**
     * False until onCreateView has parsed the config, and false for minimal instances.
     */
    public boolean hasPreRoll() {
        return config != null && config.isPreRollEnabled();
    }

    public boolean isWebPlayerFragment() {
        return getArguments() != null && getArguments().getBoolean("isWebPlayerFragment", false);
    }

    /**
     * Stops the current load and clears the history before loading, so back does not return to
     * pages from the old url.
     */
    public void loadUrl(String url) {
        if (webView != null) {
            webView.stopLoading();
            webView.clearHistory();
            webView.loadUrl(url);
        }
        // Storing the url makes the home item and any later onCreateView use it; with no view yet,
        // only this argument changes and the next onCreateView loads it.
        if (getArguments() != null) {
            getArguments().putString("url", url);
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        navigationListener = SafeCast.castOrNull(context, NavigationListener.class);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Keeps this instance across activity recreation, so onCreateView runs again on the same
        // object and the saved state decides the button fade below.
        setRetainInstance(true);
    }

    @SuppressLint("SetJavaScriptEnabled")
    @Override
    @Nullable
    public View onCreateView(@NonNull final LayoutInflater inflater, final @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        // Paired with trackCurrentScreen in onDestroyView when the host is a DashBoardActivity.
        if (getActivity() instanceof DashBoardActivity) {
            ((DashBoardActivity) getActivity()).notifyFragmentsPaused();
        }

        // If inflating the WebView layout throws, the url and error are logged and the error
        // layout is inflated instead; webView is null-checked before use further down.
        try {
            rootView = inflater.inflate(R.layout.fragment_webview, container, false);
        } catch (Exception ex) {
            Logger.log("Init url=" + getUrl());
            Logger.logError(ex, Severity.ERROR);
            rootView = inflater.inflate(R.layout.fragment_webview_error, container, false);
        }

        toolbar = rootView.findViewById(R.id.toolbar);
        urlText = rootView.findViewById(R.id.edit);
        webView = rootView.findViewById(R.id.webview);
        final View toolbar2 = rootView.findViewById(R.id.toolbar2);
        final TextView closeButton = rootView.findViewById(R.id.closeButton);
        final View bottomLayout = rootView.findViewById(R.id.bottomLayoutBox);

        // The config is rebuilt from its string form each time the view is created.
        String configStr = null;
        if (getArguments() != null) {
            configStr = getArguments().getString("config");
        }
        if (configStr != null) {
            config = PlayerConfig.loadFromString(configStr);
        }

        // Tint for the back and home icons added below.
        int iconColor = ThemeHelper.getThemeAttrColor(toolbar.getContext(), R.attr.theme_primary);

        toolbar.setContentInsetStartWithNavigation(0);
        toolbar.setNavigationContentDescription(getResources().getString(com.hv.galsarel.translations.R.string.label_back));
        toolbar.setNavigationIcon(ThemeHelper.getTintedDrawable(toolbar.getContext(), getNavigationIconRes(), getPrimaryColor()));
        toolbar.setTitle(com.hv.galsarel.translations.R.string.browser_title);
        // Inside a WebViewActivity the close icon finishes it; otherwise the listener handles it,
        // and without one only a WebPlayerActivity host is finished, while any other host ignores
        // the click.
        toolbar.setNavigationOnClickListener(v -> {
            if (getActivity() instanceof WebViewActivity) {
                getActivity().finish();
            } else {
                if (navigationListener != null) {
                    navigationListener.onNavigationIconClick(v);
                } else if (getActivity() instanceof WebPlayerActivity) {
                    getActivity().finish();
                }
            }
        });

        if (ThemeHelper.isEdgeToEdgeAllowed(toolbar.getContext())) {
            // Captured once so each inset callback sets the original padding plus the inset
            // instead of adding up: with 8 px padding and a 24 px inset, the top padding is 32 on
            // every call.
            final int tbPadT = toolbar.getPaddingTop();
            VariousHelper.addTopInsetListener(rootView,
                    top -> toolbar.setPadding(
                            toolbar.getPaddingLeft(),
                            tbPadT + top,
                            toolbar.getPaddingRight(),
                            toolbar.getPaddingBottom()
                    )
            );
        }

        ThemeHelper.applyToolbarStyle(toolbar);
        ThemeHelper.applyViewTheme(toolbar2);

        // Back item shown as an icon; returning false leaves the click open to the menu's default
        // handling.
        toolbar.getMenu().add(com.hv.galsarel.translations.R.string.browser_back).setIcon(
                ThemeHelper.getTintedDrawable(toolbar.getContext(), R.drawable.ic_arrow_back_white_24dp, iconColor))
                .setOnMenuItemClickListener(item -> {
                    if (webView != null) {
                        webView.goBack();
                    }
                    return false;
                })
                .setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        // Home reloads the argument url, which loadUrl keeps up to date, and keeps the current
        // history.
        homeMenuItem = toolbar.getMenu().add(com.hv.galsarel.translations.R.string.browser_home).setIcon(
                ThemeHelper.getTintedDrawable(toolbar.getContext(), R.drawable.ic_home_white_24dp, iconColor))
                .setOnMenuItemClickListener(item -> {
                    if (webView != null) {
                        webView.stopLoading();
                        // Go back to the initial url
                        webView.loadUrl(getUrl());
                    }
                    return false;
                });
        homeMenuItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);

        // Pre-roll mode replaces the browser menu with an optional bottom action button.
        if (config != null && config.isPreRollEnabled()) {

            if (!TextUtils.isEmpty(config.getPreRollTitle())) {
                toolbar.setTitle(config.getPreRollTitle());
            }

            toolbar2.setVisibility(View.GONE);

            // Extra data parsed from JSON arrives as a LinkedTreeMap; the button appears only when
            // it has a non-null "title", and a missing "url" key gives "".
            if (config.getExtraData() instanceof LinkedTreeMap) {
                LinkedTreeMap item = (LinkedTreeMap) config.getExtraData();
                if (item != null && item.get("title") != null) {
                    final String title = item.get("title") != null ? item.get("title").toString() : "";
                    final String url = item.containsKey("url") ? item.get("url").toString() : "";
                    bottomLayout.setVisibility(View.VISIBLE);

                    closeButton.setText(title);
                    // The click routes the url through AppUriHandler with OpenUrlCallback, so the
                    // URI results open in the external browser.
                    closeButton.setOnClickListener(v -> {
                        long payment_started_time = System.currentTimeMillis();
                        AppUriHandler appUriHandler = new AppUriHandler.Builder()
                                .withUri(url)
                                .withActivity(getActivity())
                                .withReferrer("web")
                                .withListener(new OpenUrlCallback(this))
                                .build();
                        appUriHandler.handleUri("webview_button", payment_started_time);
                    });

                    // Only on first creation does the button fade from invisible to opaque after a
                    // one-second delay; after recreation it appears at once.
                    if (savedInstanceState == null) {
                        bottomLayout.setAlpha(0f);
                        bottomLayout.animate()
                                .setInterpolator(new AccelerateInterpolator())
                                .setStartDelay(1000)
                                .alpha(1f)
                                .start();
                    } else {
                        bottomLayout.setAlpha(1f);
                    }

                } else {
                    bottomLayout.setVisibility(View.GONE);
                }
            } else {
                bottomLayout.setVisibility(View.GONE);
            }

        } else {

            bottomLayout.setVisibility(View.GONE);

            // A data: page is replaced by the argument url instead of being reloaded in place.
            toolbar.getMenu().add(com.hv.galsarel.translations.R.string.browser_refresh).setOnMenuItemClickListener(item -> {
                if (webView != null) {
                    String url = webView.getUrl();
                    if (url != null && url.startsWith("data:")) {
                        webView.loadUrl(getUrl());
                    } else {
                        webView.reload();
                    }
                }
                return false;
            });

            toolbar.getMenu().add(com.hv.galsarel.translations.R.string.browser_back).setOnMenuItemClickListener(item -> {
                if (webView != null) {
                    webView.goBack();
                }
                return false;
            });

            toolbar.getMenu().add(com.hv.galsarel.translations.R.string.browser_forward).setOnMenuItemClickListener(item -> {
                if (webView != null) {
                    webView.goForward();
                }
                return false;
            });

            // A data: url is swapped for the argument url so the shared text is a link, not inline
            // content; failures to start the chooser are logged as warnings.
            toolbar.getMenu().add(com.hv.galsarel.translations.R.string.browser_share).setOnMenuItemClickListener(item -> {
                if (webView != null) {

                    String url = webView.getUrl();
                    if (url != null && url.startsWith("data:")) {
                        url = getUrl();
                    }
                    try {
                        refreshTheme();

                        Intent share = new Intent(Intent.ACTION_SEND);
                        share.setType("text/plain");
                        share.putExtra(Intent.EXTRA_TEXT, url);
                        startActivity(Intent.createChooser(share, getResources().getString(com.hv.galsarel.translations.R.string.browser_share_title)));
                    } catch (Exception ex) {
                        Logger.logError(ex, Severity.WARNING);
                    }
                }
                return false;
            });

            // The second toolbar appears only outside pre-roll mode.
            toolbar2.setVisibility(View.VISIBLE);
        }

        String url = getUrl();
        urlText.setText(url);
        if (webView != null) {
            // Application context for the poster fallback; null when detached, and then the
            // fallback is skipped.
            Context context = getActivity() != null ? getActivity().getApplicationContext() : null;

            // A null user agent comes from an instance created without one.
            webView.setUserAgent(getUserAgent());
            webView.setWebChromeClient(new WebChromeClient() {

                @Nullable
                @Override
                public Bitmap getDefaultVideoPoster() {
                    // When the platform gives no default video poster, the launcher icon is
                    // decoded instead; a decode failure leaves it null.
                    Bitmap bitmap = super.getDefaultVideoPoster();
                    if (bitmap == null) {
                        if (context != null) {
                            try {
                                bitmap = BitmapFactory.decodeResource(context.getResources(), R.mipmap.ic_launcher);
                            } catch (Exception ignored) {
                            }
                        }
                    }
                    return bitmap;
                }

                @Override
                public boolean onConsoleMessage(ConsoleMessage consoleMessage) {
                    return super.onConsoleMessage(consoleMessage);
                }

                @Override
                public boolean onCreateWindow(WebView view, boolean isDialog, boolean isUserGesture, Message resultMsg) {
                    // Hands the new window request to the requesting WebView itself
                    WebView.WebViewTransport transport = (WebView.WebViewTransport) resultMsg.obj;
                    transport.setWebView(view);
                    // Sending the message completes the request; returning true tells WebView a
                    // window was supplied, so pages that open a new window load in this view.
                    resultMsg.sendToTarget();
                    return true;
                }
            });
            // Routes navigation through handleUrl and keeps urlText and the loading indicator
            // current.
            webView.setWebViewClient(new WebViewListener(this));
            // Only a page of the app's own server gets the bridge, not another site.
            if (JsBridge.isAppPage(url)) {
                // Added before loadUrl below, since a newly added interface is only exposed to
                // pages loaded after the call.
                webView.addJavascriptInterface(new JsBridge(this), "GalsarelApp");
            }

            webView.loadUrl(url);
        }

        return rootView;
    }

    @Override
    public void onDestroyView() {
        if (getActivity() instanceof DashBoardActivity) {
            ((DashBoardActivity) getActivity()).trackCurrentScreen();
        }
        // Tears the WebView down and clears the field, so menu handlers that fire later see null
        // and do nothing.
        if (webView != null) {
            webView.stopLoading();
            webView.clearHistory();
            webView.setVisibility(View.GONE);
            webView.removeAllViews();
            webView.destroyDrawingCache();
            webView.destroy();
            webView = null;
        }
        super.onDestroyView();
    }

    @Override
    public void onDetach() {
        // Dropped so the detached fragment keeps no reference to the old host.
        navigationListener = null;
        super.onDetach();
    }

    @Override
    public void onPause() {
        super.onPause();
        // A web player fragment's WebView keeps running while the fragment is paused; other
        // instances pause it. Resume applies to both.
        if (!isWebPlayerFragment()) {
            if (webView != null) {
                webView.onPause();
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (webView != null) {
            webView.onResume();
        }
    }

    /**
     * Receives main-frame load errors from WebViewListener.
     */
    void onPageError(WebView view, String description, String failingUrl) {

    }

    /**
     * Does nothing while detached; the helper returns an error instead of throwing, and that error
     * is wrapped and logged at info level.
     */
    void openInExternalBrowser(String url) {
        if (getActivity() != null) {
            Exception ex = VariousHelper.openUrlInChrome(getActivity(), url);
            if (ex != null) {
                Logger.logError(new Exception("Open WebPage Error", ex), Severity.INFO);
            }
        }
    }

    @Override
    public void applyToolbarTheme() {
        super.applyToolbarTheme();
        // After the base theming, forces a white close icon and the overflow icon, but only while
        // attached and after the toolbar exists.
        if (getActivity() != null && toolbar != null && isAdded()) {
            toolbar.setNavigationIcon(ThemeHelper.getTintedDrawable(getActivity(), R.drawable.ic_close_shift_white_24dp, Color.WHITE));
            toolbar.setOverflowIcon(ContextCompat.getDrawable(getActivity(), R.drawable.ic_more_vert_white_24dp));
        }
    }

    @Override
    public void onToolbarItemSelected(@Nullable MenuItem item, int primaryColor) {
        super.onToolbarItemSelected(item, primaryColor);
        // With no selected item, the overflow icon is re-tinted with the theme's primary color.
        if (item == null && toolbar != null) {
            Drawable overflowIcon = toolbar.getOverflowIcon();
            if (overflowIcon != null) {
                toolbar.setOverflowIcon(ThemeHelper.tintDrawable(overflowIcon, ThemeHelper.getThemeAttrColor(getActivity(), R.attr.theme_primary)));
            }
        }
    }

}
