/*
 * Displays one blog post in a web view under a themed toolbar, whose back arrow closes the whole
 * host activity. onCreateView takes the post's title and URL from the fragment arguments and
 * themes the toolbar. It adds a hidden loading item to the toolbar, then starts loading the URL.
 * The web view client shows that item when a page starts and hides it when the page finishes.
 * onPause and onResume pass the lifecycle on to the web view.
 */
package app.blog;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;

import app.fragments.BaseFragment;
import app.theme.ThemeHelper;

import com.hv.galsarel.base.R;
import com.hv.galsarel.proto.web.AppWebView;

import news.article.ArticleData;

public class BlogPostFragment extends BaseFragment {

    //region Views
    private Toolbar toolbar;
    private AppWebView webView;
    //endregion

    //region Variables

    private ArticleData blogArgs;
    private transient MenuItem loadingItem;

    //endregion

    //region ---------------------------------------- Life Cycle ------------------------------------------------

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        Context context = inflater.getContext();

        rootView = inflater.inflate(R.layout.fragment_blog_post_browser, container, false);

        // blogArgs supplies both the toolbar title and the URL loaded at the end of this method,
        // so it is read before either is used.
        blogArgs = ArticleData.fromBundle(getArguments());

        webView = rootView.findViewById(R.id.webView);

        toolbar = rootView.findViewById(R.id.toolbar);
        ThemeHelper.applyDefaultPressable(toolbar);

        toolbar.setTitle(blogArgs.title);
        Drawable iconBack = ThemeHelper.getTintedDrawable(context, getNavigationIconRes(), getPrimaryColor());
        toolbar.setNavigationIcon(iconBack);
        toolbar.setNavigationContentDescription(getResources().getString(com.hv.galsarel.translations.R.string.label_back));
        // Back closes the activity instead of popping a fragment; the null check covers a fragment
        // that is no longer attached.
        toolbar.setNavigationOnClickListener(v -> {
            if (getActivity() != null) {
                getActivity().finish();
            }
        });

        ThemeHelper.applyToolbarStyle(toolbar);

        // The item starts hidden and is pinned as an always-shown action, so the loading layout
        // sits in the toolbar; only the web view client below changes its visibility.
        loadingItem = toolbar.getMenu().add("Loading")
                .setActionView(R.layout.layout_toolbar_loading_new)
                .setVisible(false);

        loadingItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);

        // The client is installed before loadUrl so that the first page's start event already
        // reaches it and turns the indicator on.
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);

                loadingItem.setVisible(false);
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);

                loadingItem.setVisible(true);
            }
        });
        webView.loadUrl(blogArgs.url);

        return rootView;
    }


    @Override
    public void onPause() {
        // The web view pauses before the fragment does; onResume below mirrors this by resuming it
        // only after super.onResume.
        webView.onPause();
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        webView.onResume();
    }

    //endregion

}
