/*
 * Shows an introduction pager whose background and status bar blend between per-page colors during
 * a swipe, while dots and a next/launch button follow the page. The finish_on_close extra selects
 * the mode. When it is set, leaving only closes the screen with custom transitions. Otherwise
 * leaving opens the start intent from IntentFactory. Page views, resumes and exits are logged, and
 * the player service is started on creation.
 */
package com.hv.galsarel.activities;

import android.animation.ArgbEvaluator;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Build;
import android.os.Bundle;
import androidx.annotation.ColorInt;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import analytics.AnalyticsEvent;
import app.cover.ColorUtils;
import app.log.Logger;
import com.hv.galsarel.R;
import com.hv.galsarel.GalsarelApp;
import com.hv.galsarel.helpers.FontLoader;
import com.hv.galsarel.helpers.IntentFactory;
import com.hv.galsarel.helpers.UserActivityTracker;
import com.hv.galsarel.proto.views.PagerDots;
import com.hv.galsarel.proto.views.ViewPagerHv;
import com.hv.galsarel.services.PlayerService;

public class StartSliderActivity extends AppCompatActivity {

    /**
     * Read from the show_fav_first extra and passed unchanged to the start intent built in
     * skipIntro.
     */
    private boolean showFavAsFirst;
    /**
     * When true, this flag changes the cancel label to Close, adds open and close transitions, and
     * tags page views with From=More. It also suppresses the App Opened and Leave Intro logs.
     */
    private boolean finishOnClose;
    /**
     * Replaced in onCreate by the length of layoutOrder, before the dots or adapter read it.
     */
    private int pageCount = 6;
    /**
     * Set only in skipIntro, so onStop can tell a skip apart from other ways of leaving.
     */
    private boolean introSkipped = false;

    @BindView(R.id.pagerDots) PagerDots mPagerDots;
    @BindView(R.id.pager) ViewPagerHv pager;
    @BindView(R.id.button_action) TextView button_action;
    @BindView(R.id.button_action_cancel) TextView button_action_cancel;
    @BindView(R.id.toolbar) Toolbar toolbar;

    public static void start(Context ctx, boolean showFavAsFirst, boolean finishOnClose) {
        Intent it = new Intent(ctx, StartSliderActivity.class);
        it.putExtra("finish_on_close", finishOnClose);
        it.putExtra("show_fav_first", showFavAsFirst);
        ctx.startActivity(it);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Both flags default to false, including when there is no intent.
        showFavAsFirst = getIntent() != null && getIntent().getBooleanExtra("show_fav_first", false);
        finishOnClose = getIntent() != null && getIntent().getBooleanExtra("finish_on_close", false);
        if(finishOnClose) {
            overridePendingTransition(R.anim.activity_open_enter, R.anim.activity_open_exit);
        }

        setContentView(R.layout.activity_start_slider);
        ButterKnife.bind(this);

        toolbar.setNavigationIcon(R.drawable.ic_close_white_24dp);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        toolbar.setTitle("");
        // Resource 0 removes the toolbar background, so the pager's changing color shows behind
        // it.
        toolbar.setBackgroundResource(0);

        // colors and layoutOrder are indexed by the same page position. colors needs at least as
        // many entries as there are pages, or onPageScrolled reads past its end.
        final @ColorInt int colors[] = new int[]{
                0xFF2196F3,
                0xFF3F51B5,
                0xFF009688,
                0xFF689F38,
                0xFF607D8B,
        };

        final int layoutOrder[] = new int[]{
                R.layout.layout_start_slider1,
                R.layout.layout_start_slider2,
                R.layout.layout_start_slider3,
                R.layout.layout_start_slider4,
                R.layout.layout_start_slider5,
        };

        pageCount = layoutOrder.length;

        if(finishOnClose) {
            button_action_cancel.setText(R.string.label_close);
        }

        // The dots only display progress. With no click callback and clicks disabled, pages change
        // only by swiping or the action button.
        mPagerDots.setPoints(pageCount);
        mPagerDots.setSelectedPoint(0);
        mPagerDots.setOnDotClick(null);
        mPagerDots.setClickable(false);

        final FontLoader.FontRequest cardHeaderFont = FontLoader.with(this).font("fonts/Montserrat-Regular.otf");
        final FontLoader.FontRequest lastSlideHeadFont = FontLoader.with(this).font("fonts/Montserrat-Regular.otf");

        PagerAdapter pagerAdapter = new PagerAdapter() {
            @Override
            public int getCount() {
                return pageCount;
            }

            @Override
            public Object instantiateItem(ViewGroup collection, int position) {
                LayoutInflater inflater = LayoutInflater.from(StartSliderActivity.this);
                // Each page is inflated when requested. The last layout gets the heading font on
                // slide7_head, and the other layouts get it on cardHeader when that view exists.
                View v = inflater.inflate(layoutOrder[position], collection, false);

                if (layoutOrder[position] == R.layout.layout_start_slider5) {
                    lastSlideHeadFont.applyTo(v.findViewById(R.id.slide7_head));
                } else {
                    final TextView cardHeader = v.findViewById(R.id.cardHeader);
                    if (cardHeader != null) {
                        cardHeaderFont.applyTo(cardHeader);
                    }

                }

                // instantiateItem returns the view itself as the page key, which isViewFromObject
                // compares by identity. destroyItem removes that same view.
                collection.addView(v, 0);
                return v;
            }

            @Override
            public void destroyItem(ViewGroup collection, int position, Object view) {
                collection.removeView((View) view);
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                return view == object;
            }
        };
        pager.setAdapter(pagerAdapter);

        final ArgbEvaluator argbEvaluator = new ArgbEvaluator();
        final Window window = getWindow();
        pager.setBackgroundColor(colors[0]);
        pager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                @ColorInt final int color;
                // Between two pages the color is interpolated by swipe progress: position 0 at
                // offset 0.5 gives the midpoint of colors[0] and colors[1]. On the last page there
                // is no next color, so colors[pageCount - 1] is used.
                if (position < pager.getAdapter().getCount() - 1 && position < pageCount - 1) {
                    color = (int) argbEvaluator.evaluate(positionOffset, colors[position], colors[position + 1]);
                } else {
                    color = colors[pageCount - 1];
                }

                pager.setBackgroundColor(color);

                // The status bar color can only be set from Lollipop on. It takes the same color
                // darkened by a factor of 0.88.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    @ColorInt final int darkColor = ColorUtils.darken(color, 0.88f);
                    window.setStatusBarColor(darkColor);
                }
            }

            @Override
            public void onPageSelected(int position) {
                mPagerDots.setSelectedPoint(position);
                // On the last page the button shows the launch label and cancel is hidden.
                // INVISIBLE keeps its space, so the layout does not shift.
                button_action.setText(position == pageCount - 1 ? R.string.intro_launch_galsarel : R.string.label_next);
                button_action_cancel.setVisibility(position == pageCount - 1 ? View.INVISIBLE : View.VISIBLE);
                // Slide numbers in the analytics event are 1-based.
                trackIntroViewed(pager.getCurrentItem() + 1);
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        startService(new Intent(this, PlayerService.class));

        if(!finishOnClose) {
            // App Opened, with the app's startup time, is logged only when finishOnClose is false.
            Logger.dispatchMessage(new AnalyticsEvent("App Opened").putProperty("Time", ((GalsarelApp) getApplication()).getStartupTime()).putProperty("Activity", (Object) "Start Slider"));
        }
    }

    private void trackIntroViewed(int page) {
        Logger.dispatchMessage(new AnalyticsEvent("Intro Viewed").putProperty("Slide", (Object) Integer.toString(page)).putProperty("From", (Object) (finishOnClose ? "More" : "Start")));
    }

    /**
     * The close transition is applied after super.finish(), so every exit path gets it when
     * finishOnClose is set, including the toolbar close and skipIntro.
     */
    @Override
    public void finish() {
        super.finish();
        if(finishOnClose) {
            overridePendingTransition(R.anim.activity_close_enter, R.anim.activity_close_exit);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Logging on resume also reports the first slide, which no page change reports.
        trackIntroViewed(pager.getCurrentItem() + 1);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onStop() {
        // Logs Leave Intro only when finishOnClose is false and no skip happened. skipIntro sets
        // introSkipped before finishing, so it is not counted here.
        if(!finishOnClose && !introSkipped) {
            Logger.logMessage("Leave Intro");
        }
        super.onStop();
    }

    /**
     * With finishOnClose set, skipping only closes the screen. Otherwise it marks the skip, opens
     * the start intent with a fade, and finishes.
     */
    private void skipIntro() {
        if(finishOnClose) {
            finish();
        } else {
            introSkipped = true;
            overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
            startActivity(IntentFactory.createStartIntent(this, showFavAsFirst, false, null));
            finish();
            Logger.logMessage("Intro Skipped");
        }
    }

    public void handleStartApp(View v) {
        if (v.getId() == R.id.button_action) {
            // On the last page the action button behaves like skip. Earlier it advances one page
            // with animation. Any other clicked view, such as cancel, skips immediately.
            if (pager.getCurrentItem() >= pageCount - 1) {
                skipIntro();
            } else {
                pager.setCurrentItem(pager.getCurrentItem() + 1, true);
            }
        } else {
            skipIntro();
        }
    }

    /*
       Volume keys control the music stream
     */

    private AudioManager audioManager;

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The AudioManager is fetched on the first key press and then reused.
        if (audioManager == null) {
            audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        }

        boolean handled = false;
        // Both volume keys are consumed and adjust the music stream with the system volume UI
        // shown. Every other key gets the default handling.
        switch (keyCode) {
            case KeyEvent.KEYCODE_VOLUME_UP:
                audioManager.adjustStreamVolume(AudioManager.STREAM_MUSIC, AudioManager.ADJUST_RAISE, AudioManager.FLAG_SHOW_UI);
                handled = true;
                break;
            case KeyEvent.KEYCODE_VOLUME_DOWN:
                audioManager.adjustStreamVolume(AudioManager.STREAM_MUSIC, AudioManager.ADJUST_LOWER, AudioManager.FLAG_SHOW_UI);
                handled = true;
                break;
            default:
                handled = super.onKeyDown(keyCode, event);
        }
        return handled;
    }

    @Override
    public void onUserInteraction() {
        super.onUserInteraction();
        // Every user interaction is reported to the shared UserActivityTracker instance.
        UserActivityTracker.getInstance().notifyInteraction();
    }

}
