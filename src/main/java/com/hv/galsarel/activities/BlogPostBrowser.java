/*
 * Opens one blog post: start packs the article into an intent, and onCreate unpacks it from that
 * intent into the arguments of a BlogPostFragment placed in R.id.container.
 */
package com.hv.galsarel.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import androidx.annotation.NonNull;

import com.hv.galsarel.R;
import com.hv.galsarel.proto.ActivityThemed;

import app.annotations.ActivityName;
import app.blog.BlogPostFragment;
import news.article.ArticleData;

/**
 * Shows one blog post (BlogPostFragment, which closes this screen on back).
 */
@ActivityName(simpleActivityName = "Blog Post")
public class BlogPostBrowser extends ActivityThemed {

    public static void start(@NonNull Activity activity, @NonNull ArticleData article) {
        activity.startActivity(article.toIntent(new Intent(activity, BlogPostBrowser.class)));
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ac_blog_post);

        // Only on a fresh start, because after a re-creation the fragment manager restores the
        // fragment with its arguments, and adding another would stack a second copy.
        if (savedInstanceState == null) {
            BlogPostFragment fragment = new BlogPostFragment();
            fragment.setArguments(ArticleData.fromIntent(getIntent()).toBundle(new Bundle()));
            getSupportFragmentManager().beginTransaction().replace(R.id.container, fragment).commit();
        }
    }
}
