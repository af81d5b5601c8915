/*
 * Relays WebView callbacks to WebViewFragment. Page events keep its url text current and switch a
 * loading view on the home menu item, main-frame errors reach onPageError, and every navigation
 * request first goes through handleUrl. It reads the fragment's package-visible fields that
 * onCreateView sets.
 */
package app.fragments2;

import android.annotation.TargetApi;
import android.graphics.Bitmap;
import android.os.Build;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.hv.galsarel.base.R;

class WebViewListener extends WebViewClient {

    final WebViewFragment fragment;

    WebViewListener(final WebViewFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void doUpdateVisitedHistory(WebView view, String url, boolean isReload) {
        super.doUpdateVisitedHistory(view, url, isReload);
        fragment.urlText.setText(url);
    }

    @Override
    public void onPageStarted(WebView view, final String url, Bitmap favicon) {
        super.onPageStarted(view, url, favicon);
        fragment.urlText.setText(url);
        if (fragment.homeMenuItem != null) {
            // While loading, the home item shows a loading view; tapping it stops the load and
            // removes the view, and onPageFinished removes it too.
            fragment.homeMenuItem.setActionView(R.layout.layout_toolbar_loading_new);
            fragment.homeMenuItem.getActionView().setOnClickListener(v -> {
                fragment.webView.stopLoading();
                fragment.homeMenuItem.setActionView(null);
            });
        }
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        super.onPageFinished(view, url);
        fragment.urlText.setText(url);

        if (fragment.homeMenuItem != null) {
            fragment.homeMenuItem.setActionView(null);
        }
    }

    @Override
    public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
        // Legacy error callback, passed on without filtering.
        super.onReceivedError(view, errorCode, description, failingUrl);
        fragment.onPageError(view, description, failingUrl);
    }

    @Override
    public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
        // This callback also fires for subresources, so only main-frame failures reach the
        // fragment.
        if (request.isForMainFrame()) {
            fragment.onPageError(view, error.getDescription().toString(), request.getUrl().toString());
        }
    }

    @TargetApi(Build.VERSION_CODES.N)
    @Override
    public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
        final String url = request.getUrl().toString();
        // True from handleUrl cancels the load: a "tel:123" link opens the dialer and the page
        // stays put. Otherwise the default decides.
        return fragment.handleUrl(view, url) || super.shouldOverrideUrlLoading(view, request);
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        // Legacy string form used by platform versions before N, with the same routing.
        return fragment.handleUrl(view, url) || super.shouldOverrideUrlLoading(view, url);
    }

}
