package com.hv.galsarel.activities;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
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
 * Form for reporting a problem with one station. The description is required and the email is
 * optional.
 */
public class ReportProblemActivity extends ActivityThemed {

    @BindView(R.id.reportDesc) EditText reportDesc;
    @BindView(R.id.reportEmail) EditText reportEmail;
    @BindView(R.id.textHead) TextView textHead;
    @BindView(R.id.mainView) View mainView;
    @BindView(R.id.scrollView) ScrollView scrollView;
    @BindView(R.id.noDataIconBox) View noDataIconBox;
    @BindView(R.id.toolbar) Toolbar toolbar;

    private String stationId;

    //region Life Cycle

    public static void start(Context ctx, long stationId) {
        Intent it = new Intent(ctx, ReportProblemActivity.class);
        it.putExtra("station_id", Long.toString(stationId));
        ctx.startActivity(it);
    }

    @Override
    public boolean hasToolbar() {
        return true;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_report_problem);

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

        // Stays null when the activity starts without the extra, and that null is what goes into
        // the "id" value on submit.
        stationId = getIntent() != null ? getIntent().getStringExtra("station_id") : null;

        if (DeviceUtils.canShowHeaderIcon(this)) {
            noDataIconBox.setVisibility(View.VISIBLE);
        } else {
            noDataIconBox.setVisibility(View.GONE);
        }

        FontLoader.with(this).font("fonts/Montserrat-Regular.otf").applyTo(textHead);

        // tricky hint text managing
        SpannableStringBuilder ss = new SpannableStringBuilder(getResources().getString(R.string.report_email) + " ");
        // The "not required" suffix gets a light font and a size of 12 (true means dip) so it
        // reads as secondary to the email label. EXCLUSIVE_INCLUSIVE over the whole span carries
        // the styling to the end of the hint.
        SpannableString span = new SpannableString(getResources().getString(R.string.report_not_required));
        Typeface font = Typeface.createFromAsset(getAssets(), "fonts/Roboto-Light.ttf");
        span.setSpan(new CustomTypefaceSpan("", font), 0, span.length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
        span.setSpan(new AbsoluteSizeSpan(12, true), 0, span.length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
        ss.append(span);
        reportEmail.setHint(ss);

        // Scrolls to the bottom whenever the measured height differs from the baseline. The
        // baseline is 0 until the posted runnable runs and is never updated afterwards, so every
        // later layout with a different height scrolls again.
        mainView.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                if(mainViewHeight != mainView.getMeasuredHeight()) {
                    scrollView.smoothScrollTo(0, mainView.getMeasuredHeight());
                }
            }
        });

        // Posted so that it runs after the first layout pass, when the measured height is known.
        // This value becomes the baseline the layout listener compares against.
        mainView.post(new Runnable() {
            @Override
            public void run() {
                mainViewHeight = mainView.getMeasuredHeight();
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        com.c.a.a_2.a(new AnalyticsEvent("Report Problem"));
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
            String desc = reportDesc.getText().toString().trim();
            String mail = reportEmail.getText().toString().trim();
            // The trimmed description needs at least 3 characters, so "ab" is rejected. An empty
            // email is accepted, but a non-empty one must pass EmailValidator.
            if (desc.length() <= 2) {
                ToastUtils.showToast(getApplicationContext(), R.string.report_toast_no_report_desc, true);
                reportDesc.requestFocus();
            } else if (!TextUtils.isEmpty(mail) && !EmailValidator.isValid(mail)) {
                ToastUtils.showToast(getApplicationContext(), R.string.report_toast_invalid_email, true);
                reportEmail.requestFocus();
            } else {
                // Reports go to provider URI 6. When getContentUri returns null nothing is
                // inserted, but the sent toast and finish run either way.
                final Uri u = ApiContentProvider.getContentUri(6);
                if(u != null) {
                    ContentValues cv = new ContentValues();
                    cv.put("id", stationId);
                    cv.put("desc", desc);
                    cv.put("mail", mail);
                    getContentResolver().insert(u, cv);
                }

                ToastUtils.showToast(getApplicationContext(), R.string.report_toast_report_send, true);
                finish();
            }
        }
    }

    //endregion

}
