/*
 * Creates, caches and reuses WebViews for web feed items, one per list index, so that returning to
 * an item reattaches the same loaded page instead of loading it again. obtain builds a view on the
 * first request, wires its clients and loads either the item's URL or its inline HTML; later calls
 * move the cached view into the given container. Link taps go through handleUrl, which sends mail,
 * phone and app-scheme links to the system or to the app's URI handler. pauseAll, resumeAll and
 * destroyAll act on every cached view.
 */
package app.ads3;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.ConsoleMessage;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.annotation.Nullable;

import com.hv.galsarel.base.R;
import com.hv.galsarel.proto.web.AppWebView;

import app.feed.items.WebItem;
import app.fragments2.BasicModernListFragment;
import app.link.AppUriHandler;
import app.theme.ThemeHelper;
import app.web.JsBridge;
import util.log.LogHelper;

import java.util.LinkedHashMap;

public class HtmlRenderer {

    private final LogHelper.TagBuilder logger = LogHelper.create("HtmlHolderCache");

    /**
     * Keyed by the index passed to obtain; only destroyAll removes entries.
     */
    private final LinkedHashMap<Integer, WebView> views = new LinkedHashMap<>();
    private final BasicModernListFragment host;

    public HtmlRenderer(BasicModernListFragment host) {
        this.host = host;
    }

    /**
     * Returns the cached view for the index, or null when building a new one failed before a view
     * existed.
     */
    @Nullable
    public synchronized WebView obtain(ViewGroup parent, WebItem item, int index) {
        WebView result = views.get(index);

        if (result == null) {
            try {
                // Used only by the video poster fallback below.
                final Context appContext = parent.getContext().getApplicationContext();
                result = new AppWebView(parent.getContext());
                result.setVerticalScrollBarEnabled(false);

                result.setVerticalScrollBarEnabled(false);
                result.setHorizontalScrollBarEnabled(false);

                result.setWebChromeClient(new WebChromeClient() {
                    @Nullable
                    @Override
                    public Bitmap getDefaultVideoPoster() {
                        // When WebView supplies no default poster, the launcher icon is decoded as
                        // one; if decoding fails the result stays null.
                        Bitmap poster = super.getDefaultVideoPoster();

                        if (poster == null && appContext != null) {
                            try {
                                poster = BitmapFactory.decodeResource(appContext.getResources(), R.mipmap.ic_launcher);
                            } catch (Exception ignored) {
                                // intentional-empty
                            }
                        }

                        return poster;
                    }

                    @Override
                    public boolean onConsoleMessage(ConsoleMessage consoleMessage) {
                        return super.onConsoleMessage(consoleMessage);
                    }

                    @Override
                    public boolean onCreateWindow(WebView view, boolean isDialog, boolean isUserGesture, Message resultMsg) {
                        // A new window gets no new view: the transport receives this same WebView,
                        // so the popup's content loads in place.
                        WebView.WebViewTransport transport = (WebView.WebViewTransport) resultMsg.obj;
                        transport.setWebView(view);
                        resultMsg.sendToTarget();
                        return true;
                    }
                });

                result.setWebViewClient(new WebViewClient() {
                    @Override
                    public void onPageFinished(WebView view, String url) {
                        super.onPageFinished(view, url);
                    }

                    // API 24+ overload. Both overloads route through handleUrl, and returning true
                    // stops WebView from loading the URL itself.
                    @Override
                    @TargetApi(Build.VERSION_CODES.N)
                    public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                        boolean handled = handleUrl(view, request.getUrl().toString());
                        return handled || super.shouldOverrideUrlLoading(view, request);
                    }

                    @Override
                    public boolean shouldOverrideUrlLoading(WebView view, String url) {
                        boolean handled = handleUrl(view, url);
                        return handled || super.shouldOverrideUrlLoading(view, url);
                    }
                });

                // The item's colour string sets the background, with the theme's item background
                // colour as the fallback.
                result.setBackgroundColor(ThemeHelper.parseThemeColor(parent.getContext(), item.background,
                        ThemeHelper.getThemeAttrColor(parent.getContext(), R.attr.theme_item_bg)));

                // Only the app's own page gets the bridge: the item's inline body or a page of the app's
                // server, not a remote site.
                if (item.url == null || JsBridge.isAppPage(item.url)) {
                    result.addJavascriptInterface(new JsBridge(host), "GalsarelApp");
                }

                if (item.url != null) {
                    result.loadUrl(item.url);
                } else {
                    // With no URL, the inline body is loaded as UTF-8 HTML; a null or empty body
                    // loads an empty page.
                    result.loadData(TextUtils.isEmpty(item.body) ? "" : item.body, "text/html", "utf-8");
                }
                parent.addView(result);

            } catch (Exception e) {
                // intentional-empty
            }

            // Cached only when a view was constructed, so the next obtain for this index reuses
            // it.
            if (result != null) {
                views.put(index, result);
            }
        } else {
            // A View can have only one parent, so a cached view that still sits in another
            // container is detached first; if it is already in parent, nothing changes.
            final View currentParent = (ViewGroup) result.getParent();

            if (currentParent == null) {
                // The container may still hold an earlier child, so it is emptied before the view
                // is added.
                parent.removeAllViews();
                parent.addView(result);
            } else {
                if (currentParent != parent) {
                    ((ViewGroup) currentParent).removeView(result);
                    parent.removeAllViews();
                    parent.addView(result);
                }
            }
        }

        return result;
    }

    /**
     * Tears down every cached view and empties the map, so the next obtain for any index builds a
     * new view; one failing view does not stop the rest.
     */
    public synchronized void destroyAll() {
        for (WebView webView : views.values()) {
            try {
                if (webView != null) {
                    webView.stopLoading();
                    webView.clearHistory();
                    webView.setVisibility(View.GONE);
                    webView.removeAllViews();
                    webView.destroyDrawingCache();
                    webView.destroy();
                }
            } catch (Exception e) {
                // intentional-empty
            }
        }
        views.clear();
    }

    /**
     * Forwards WebView.onPause to each cached view, and resumeAll below does the same with
     * onResume; a failure is ignored for that view alone.
     */
    public synchronized void pauseAll() {
        for (WebView webView : views.values()) {
            try {
                if (webView != null) {
                    webView.onPause();
                }
            } catch (Exception e) {
                // intentional-empty
            }
        }
    }

    public synchronized void resumeAll() {
        for (WebView webView : views.values()) {
            try {
                if (webView != null) {
                    webView.onResume();
                }
            } catch (Exception e) {
                // intentional-empty
            }
        }
    }

    /**
     * Returns true when the link was handled outside the WebView and false to let the WebView load
     * it; a null URL is left to the WebView.
     */
    private boolean handleUrl(WebView view, String url) {
        if (url == null) {
            return false;
        } else if (url.startsWith("mailto:")) {
            try {
                // ACTION_SENDTO with the mailto URI opens a mail composer; if no activity accepts
                // it, the exception falls through to the return false below.
                Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse(url));
                view.getContext().startActivity(intent);
                return true;
            } catch (Exception ignored) {
                // intentional-empty
            }
        } else if (url.startsWith("tel:")) {
            try {
                // ACTION_DIAL opens the dialer with the number filled in, without placing a call.
                Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse(url));
                view.getContext().startActivity(intent);
                return true;
            } catch (Exception ignored) {
                // intentional-empty
            }
        } else {
            // App-scheme links open through the app's URI handler in the host's activity, with the
            // current time as the loading id; without a host the link falls through and the
            // WebView loads it.
            if (AppUriHandler.UriChecker.isGalsarelScheme(url) && host != null) {
                long loadingId = System.currentTimeMillis();
                new AppUriHandler.Builder()
                        .withUri(url)
                        .withActivity(host.getActivity())
                        .withReferrer("explore_web_item")
                        .withPayment(null)
                        .build()
                        .handleUri("webview_url", loadingId);
                return true;
            }
        }
        // Reached by failed mail or phone intents, by unhandled app-scheme links and by every
        // other non-null URL.
        if (!JsBridge.isAppPage(url)) {
            // The view goes on to another site, which loads without the bridge.
            view.removeJavascriptInterface("GalsarelApp");
        }
        return false;
    }
}
