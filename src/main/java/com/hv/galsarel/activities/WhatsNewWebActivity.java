/*
 * Shows a web page whose URL and toolbar title come from the Prefs keys "info_url" and
 * "nfo_title". The "isFromAppStartup" extra decides whether closing it opens DashBoardActivity
 * first. A WebViewClient toggles a toolbar spinner as pages start and finish. The activity
 * forwards its pause, resume, save and destroy steps to the WebView.
 */
package com.hv.galsarel.activities;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.hv.galsarel.proto.prefs.Prefs;

import com.hv.galsarel.R;
import com.hv.galsarel.proto.web.AppWebView;

import com.hv.galsarel.proto.ActivityThemed;

import app.annotations.ActivityName;

import app.theme.ThemeHelper;

@ActivityName(simpleActivityName = "Whats New")
public class WhatsNewWebActivity extends ActivityThemed {

    private AppWebView webView;
    private MenuItem loadingItem;
    /**
     * True only when the launching Intent carried "isFromAppStartup" set to true.
     */
    private boolean fromStartup;

    private Toolbar toolbar;
    private TextView titleView;

    private void onTitleClicked(View view) {
        returnToCaller();
    }

    private void onNavigationClicked(View view) {
        returnToCaller();
    }

    /**
     * When opened at startup the close action opens DashBoardActivity before finishing; otherwise
     * it only finishes.
     */
    private void returnToCaller() {
        if (fromStartup) {
            startActivity(new Intent(this, DashBoardActivity.class));
        }
        finish();
    }

    @Override
    public void onBackPressed() {
        // Back first walks the page history, and only leaves the screen once there is none left.
        if (webView.canGoBack()) {
            webView.goBack();
        } else {
            if (fromStartup) {
                startActivity(new Intent(this, DashBoardActivity.class));
                finish();
            } else {
                super.onBackPressed();
            }
        }
    }

    @SuppressLint("SetJavaScriptEnabled")
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ac_whats_new_web);

        toolbar = findViewById(R.id.toolbar);
        webView = findViewById(R.id.webView);
        // The title text view is the view with id closeButton, so tapping the title and tapping
        // the navigation icon both close the screen.
        titleView = findViewById(R.id.closeButton);

        findViewById(R.id.closeButton).setOnClickListener(this::onTitleClicked);

        ThemeHelper.applyToolbarStyle(toolbar);

        fromStartup = getIntent() != null && getIntent().getBooleanExtra("isFromAppStartup", false);

        Prefs appPreferences = Prefs.get(this);

        toolbar.setTitle(appPreferences.getString("nfo_title"));
        toolbar.setNavigationIcon(ThemeHelper.getPrimaryTintedDrawable(this, R.drawable.ic_close_black_24dp));
        toolbar.setNavigationOnClickListener(this::onNavigationClicked);
        toolbar.setNavigationContentDescription(getResources().getString(R.string.nav_drawer_open));


        // Visible from the start because the first page load begins right after setup; the
        // callbacks below hide and show it.
        loadingItem = toolbar.getMenu().add("Loading").setVisible(true);
        loadingItem.setActionView(R.layout.layout_progressbar_toolbar);
        loadingItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        titleView.setText(fromStartup ? R.string.whats_new_title_from_startup : R.string.whats_new_title);

        webView.setBackgroundColor(Color.TRANSPARENT);
        webView.setWebChromeClient(new WebChromeClient());
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                loadingItem.setVisible(false);
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                loadingItem.setVisible(true);
            }
        });


        // On recreation the saved WebView history is restored instead of loading "info_url" again.
        if (savedInstanceState == null) {
            webView.loadUrl(appPreferences.getString("info_url"));
        } else {
            webView.restoreState(savedInstanceState);
        }
    }

    @Override
    public void onDestroy() {
        // The WebView is detached from its parent, stopped, paused and cleared before destroy(),
        // so no layout still holds it when it is torn down.
        ViewGroup parent = webView.getParent() instanceof ViewGroup ? (ViewGroup) webView.getParent() : null;
        if (parent != null) {
            parent.removeView(webView);
        }

        webView.stopLoading();
        webView.onPause();
        webView.clearHistory();

        webView.setVisibility(View.GONE);
        webView.removeAllViews();
        webView.destroyDrawingCache();

        webView.destroy();
        super.onDestroy();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Keeps the WebView paused and resumed in step with the activity.
        webView.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        webView.onResume();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Stores the WebView's history so onCreate can restore it.
        webView.saveState(outState);
        super.onSaveInstanceState(outState);
    }
}
