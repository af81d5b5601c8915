/*
 * A feedback form where the user enters review text and an email address. The send button
 * validates both fields, inserts them through a content provider, and closes the screen. The
 * toolbar's close icon and any other button also finish the activity. A layout listener scrolls
 * the form to its middle whenever the main view's height differs from the height recorded after
 * the first layout.
 */
package com.hv.galsarel.activities;

import android.content.ContentValues;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.EditText;
import android.widget.ScrollView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import app.log.Logger;
import com.hv.galsarel.R;
import analytics.AnalyticsEvent;
import com.hv.galsarel.data.providers.ApiContentProvider;
import com.hv.galsarel.helpers.DeviceUtils;
import com.hv.galsarel.helpers.EmailValidator;
import com.hv.galsarel.helpers.FontLoader;
import app.cover.ToastUtils;
import com.hv.galsarel.proto.BaseActivity;
import com.hv.galsarel.proto.ActivityThemed;

public class UserReviewActivity extends ActivityThemed {

    @BindView(R.id.toolbar)
    Toolbar toolbar;
    @BindView(R.id.scrollView)
    ScrollView scrollView;
    @BindView(R.id.mainView)
    View mainView;
    @BindView(R.id.logo)
    View logo;
    @BindView(R.id.reviewText)
    EditText reviewText;
    @BindView(R.id.reviewMail)
    EditText reviewMail;
    @BindView(R.id.text1)
    TextView text1;

    @Override
    public boolean hasCustomToolbar() {
        return true;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_review);
        ButterKnife.bind(this);

        toolbar.setNavigationContentDescription(getResources().getString(R.string.label_back));
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        toolbar.setNavigationIcon(R.drawable.ic_close_white_24dp);
        toolbar.setTitle("");
        toolbar.setBackgroundColor(Color.TRANSPARENT);

        // GONE removes the logo from the layout entirely instead of leaving an empty gap.
        logo.setVisibility(DeviceUtils.isLogoVisible(this) ? View.VISIBLE : View.GONE);

        FontLoader.with(this).load("fonts/Montserrat-Regular.otf").into(text1);

        mainView.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View view, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                // scroll to the middle once the height changes, e.g. when the keyboard opens
                if (lastMeasuredHeight != mainView.getMeasuredHeight()) {
                    // For example, a height of 1600 scrolls to y=800. lastMeasuredHeight is set
                    // only once, so every later layout with a different height scrolls again.
                    scrollView.smoothScrollTo(0, mainView.getMeasuredHeight() / 2);
                }
            }
        });
        // Runs after the first layout pass, so the recorded height is the measured one. Until then
        // the field is 0 and any nonzero height triggers the scroll.
        mainView.post(new Runnable() {
            @Override
            public void run() {
                lastMeasuredHeight = mainView.getMeasuredHeight();
            }
        });
    }

    private int lastMeasuredHeight = 0;

    public void handleBtnClick(View biew) {
        if (biew.getId() == R.id.send) {
            String text = reviewText.getText().toString().trim();
            String mail = reviewMail.getText().toString().trim();

            // The text must have at least 3 characters after trimming: "ok" is rejected and "ok!"
            // passes. Each failure shows a toast and focuses the field at fault.
            if (text.length() <= 2) {
                ToastUtils.showToast(getApplicationContext(), R.string.review_toast_field_is_empty, true);
                reviewText.requestFocus();
                return;
            } else if (!EmailValidator.isValid(mail)) {
                ToastUtils.showToast(getApplicationContext(), R.string.review_toast_email_filed_empty, true);
                reviewMail.requestFocus();
                return;
            }

            Uri uri = ApiContentProvider.getContentUri(3);
            ContentValues cv = new ContentValues();
            cv.put("review_content", text);
            cv.put("review_mail", mail);
            // With no URI the insert is skipped, but the success toast and finish still follow.
            if (uri != null) {
                getContentResolver().insert(uri, cv);
            }

            ToastUtils.showToast(getApplicationContext(), R.string.request_toast_request_send, true);
            finish();
        } else {
            this.finish();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Logged on every resume, not only on the first open.
        Logger.dispatchMessage(new AnalyticsEvent("Send Feedback"));
    }
}
