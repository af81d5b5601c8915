/*
 * Shows a line with two clickable links, terms of use and privacy policy, in the theme's tertiary
 * text colour. init reads whether an agreement sentence should come first and builds the text
 * through setShowExtraText, which can be called again to rebuild it. Each link is a span that
 * opens its fixed address through VariousHelper.
 */
package com.hv.galsarel.proto.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.SpannableStringBuilder;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatTextView;

import com.hv.galsarel.R;

import app.cover.VariousHelper;

import app.theme.ThemeHelper;

public class TermsAndPrivacyTextView extends androidx.appcompat.widget.AppCompatTextView {

    private int linkColor;

    public TermsAndPrivacyTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    private void init(Context context, AttributeSet attrs) {
        setClickable(true);
        setFocusable(true);

        boolean showExtraText = false;

        if (attrs != null) {
            TypedArray styledAttrs = context.obtainStyledAttributes(attrs, R.styleable.TermsAndPrivacyTextView);
            showExtraText = styledAttrs.getBoolean(R.styleable.TermsAndPrivacyTextView_showAgreeInfo, false);
            styledAttrs.recycle();
        }

        // linkColor must be set before setShowExtraText, because the colour spans are created with
        // this value.
        linkColor = ThemeHelper.getAttrColor(getContext(), android.R.attr.textColorTertiary);
        
        setShowExtraText(showExtraText);
    }

    public void setShowExtraText(boolean showExtraText) {
        String terms = getResources().getString(R.string.terms_of_use);
        String privacy = getResources().getString(R.string.terms_privacy_policy);
        String and = getResources().getString(R.string.terms_and);
        SpannableStringBuilder stringBuilder = new SpannableStringBuilder();
        // Start offset of the terms link: 0 without the extra text, otherwise just past the
        // agreement sentence and its newline, so the spans cover only the terms string.
        int privacySize = 0;
        if (showExtraText) {
            privacy = getResources().getString(R.string.terms_privacy_policy_agree);
            stringBuilder.append(getResources().getString(R.string.terms_agree_info));
            stringBuilder.append("\n");
            privacySize = stringBuilder.length();
        }
        stringBuilder.append(terms);
        // The range runs from privacySize to the current end, which is exactly the terms text
        // appended just before.
        stringBuilder.setSpan(new UrlClickSpan("https://radio-app.example/terms"), privacySize, stringBuilder.length(), 0);
        stringBuilder.setSpan(new ForegroundColorSpan(linkColor), privacySize, stringBuilder.length(), 0);
        stringBuilder.append(and);
        stringBuilder.append(privacy);
        // The privacy range is measured back from the end by its length, which holds because
        // privacy is the last text appended; for example, a total of 40 with a 14-character
        // privacy string gives 26 to 40.
        stringBuilder.setSpan(new UrlClickSpan("https://radio-app.example/privacy"), stringBuilder.length() - privacy.length(), stringBuilder.length(), 0);
        stringBuilder.setSpan(new ForegroundColorSpan(linkColor), stringBuilder.length() - privacy.length(), stringBuilder.length(), 0);
        // Without LinkMovementMethod the ClickableSpans would not react to taps.
        setMovementMethod(LinkMovementMethod.getInstance());
        setText(stringBuilder, TextView.BufferType.SPANNABLE);
    }

    private static class UrlClickSpan extends ClickableSpan {

        private final String url;

        public UrlClickSpan(String url) {
            this.url = url;
        }

        @Override
        public void onClick(View widget) {
            Context context = widget.getContext();
            // The URL is opened with the application context rather than the view's own context.
            VariousHelper.openUrl(context.getApplicationContext(), url);
        }
    }
}
