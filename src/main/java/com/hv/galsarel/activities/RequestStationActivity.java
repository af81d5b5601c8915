package com.hv.galsarel.activities;

import android.content.ContentValues;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.view.View;
import android.widget.EditText;
import android.widget.ScrollView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.hv.galsarel.R;
import analytics.AnalyticsEvent;
import com.hv.galsarel.data.providers.ApiContentProvider;
import com.hv.galsarel.extra.CustomTypefaceSpan;
import com.hv.galsarel.helpers.EmailValidator;
import com.hv.galsarel.helpers.FontLoader;
import com.hv.galsarel.helpers.DeviceUtils;
import app.cover.ToastUtils;
import com.hv.galsarel.proto.ActivityThemed;

/**
 * Form for requesting a station by name. The name is required and the email is optional.
 */
public class RequestStationActivity extends ActivityThemed {

    @BindView(R.id.requestStationName)
    EditText requestStationName;
    @BindView(R.id.requestEmail)
    EditText requestEmail;
    @BindView(R.id.textHead)
    TextView textHead;
    @BindView(R.id.noDataIconBox)
    View noDataIconBox;
    @BindView(R.id.mainView)
    View mainView;
    @BindView(R.id.scrollView) ScrollView scrollView;
    @BindView(R.id.toolbar) Toolbar toolbar;

    //region Life Cycle
    @Override
    public boolean hasToolbar() {
        return true;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout file is named fragment_request_station. Every id bound below must exist in
        // it, or binding fails.
        setContentView(R.layout.fragment_request_station);

        ButterKnife.bind(this);

        toolbar.setNavigationContentDescription(getResources().getString(R.string.label_back));
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        toolbar.setNavigationIcon(R.drawable.ic_close_white_24dp);
        toolbar.setTitle("");
        toolbar.setBackgroundColor(Color.TRANSPARENT);

        if (DeviceUtils.canShowHeaderIcon(this)) {
            noDataIconBox.setVisibility(View.VISIBLE);
        } else {
            noDataIconBox.setVisibility(View.GONE);
        }

        FontLoader.with(this).font("fonts/Montserrat-Regular.otf").applyTo(textHead);

        // Scrolls to the bottom whenever the measured height differs from the baseline. The
        // baseline is 0 until the posted runnable runs and is never updated afterwards.
        mainView.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                if(mainViewHeight != mainView.getMeasuredHeight()) {
                    scrollView.smoothScrollTo(0, mainView.getMeasuredHeight());
                }
            }
        });

        // Runs after the first layout pass, when the measured height is known, and records the
        // baseline used by the listener above.
        mainView.post(new Runnable() {
            @Override
            public void run() {
                mainViewHeight = mainView.getMeasuredHeight();
            }
        });

        // tricky hint text managing
        SpannableStringBuilder ss = new SpannableStringBuilder(getResources().getString(R.string.request_station_email) + " ");
        // The "not required" suffix gets a light font and a size of 12 (true means dip) so it
        // reads as secondary to the email label in the hint.
        SpannableString span = new SpannableString(getResources().getString(R.string.request_not_required));
        Typeface font = Typeface.createFromAsset(getAssets(), "fonts/Roboto-Light.ttf");
        span.setSpan(new CustomTypefaceSpan("", font), 0, span.length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
        span.setSpan(new AbsoluteSizeSpan(12, true), 0, span.length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
        ss.append(span);
        requestEmail.setHint(ss);
    }

    @Override
    protected void onResume() {
        super.onResume();
        com.c.a.a_2.a(new AnalyticsEvent("Request Station"));
    }
    //endregion

    //region View Click Handle

    private int mainViewHeight = 0;

    /**
     * btnCancel closes without sending. Every other view that reaches this handler is treated as
     * submit.
     */
    public void handleBtnClick(View view) {
        if (view.getId() == R.id.btnCancel) {
            finish();
        } else {
            String name = requestStationName.getText().toString().trim();
            String email = requestEmail.getText().toString().trim();
            // The trimmed name needs at least 3 characters, so "ab" is rejected. An empty email is
            // accepted, but a non-empty one must pass EmailValidator.
            if (name.length() <= 2) {
                ToastUtils.showToast(getApplicationContext(), R.string.request_toast_no_station_name, true);
                requestStationName.requestFocus();
            } else if (!TextUtils.isEmpty(email) && !EmailValidator.isValid(email)) {
                ToastUtils.showToast(getApplicationContext(), R.string.request_toast_invalid_email, true);
                requestEmail.requestFocus();
            } else {
                // Requests go to provider URI 5. When getContentUri returns null nothing is
                // inserted, but the sent toast and finish run either way.
                final Uri u = ApiContentProvider.getContentUri(5);
                if(u != null) {
                    ContentValues cv = new ContentValues();
                    cv.put("station_name", name);
                    cv.put("station_mail", email);
                    getContentResolver().insert(u, cv);
                }

                ToastUtils.showToast(getApplicationContext(), R.string.request_toast_review_send, true);
                finish();
            }
        }
    }
    //endregion

}
