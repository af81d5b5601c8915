/*
 * Builds the consent window in code with no layout file: a vertical stack of title, HTML terms,
 * Accept, Privacy and an optional Cancel. Its options come from the starting intent, which a
 * caller fills with UserChoiceOptions.fillIntent. The options field is read both by onCreate's
 * button setup and by onBackPressed, so both depend on onCreate having run first.
 */
package com.hv.galsarel.proto.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.hv.galsarel.R;
import com.hv.galsarel.activities.settings.SettingsPrivacyActivity;
import com.hv.galsarel.proto.ActivityThemed;

/**
 * The consent window that a due consent cap opens before playback: the terms with their links,
 * Accept (RESULT_OK) and, as the options allow, a close button and the back key (RESULT_CANCELED).
 * With force block set, only Accept closes it.
 */
public abstract class BaseUserChoiceActivity extends ActivityThemed {

    private UserChoiceOptions options;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        options = UserChoiceOptions.fromIntent(getIntent());

        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        // 24 dp in pixels, cut down by the int cast: density 2.0 gives 48 px, and density 2.625
        // gives 63 px.
        int padding = (int) (24 * getResources().getDisplayMetrics().density);
        layout.setPadding(padding, padding, padding, padding);

        TextView title = new TextView(this);
        title.setText(R.string.dialog_message_terms_title);
        title.setTextSize(20);
        layout.addView(title);

        TextView text = new TextView(this);
        // The terms text takes one format argument, the in-app galsarel link to the ad provider
        // list. fromHtml turns its anchors into link spans, and LinkMovementMethod makes them
        // respond to taps.
        text.setText(Html.fromHtml(getString(R.string.dialog_message_terms, "galsarel://ad_provider_list")));
        text.setMovementMethod(LinkMovementMethod.getInstance());
        layout.addView(text);

        Button accept = new Button(this);
        accept.setText(R.string.dialog_action_accept);
        accept.setOnClickListener(v -> close(RESULT_OK));
        layout.addView(accept);

        Button privacy = new Button(this);
        privacy.setText(R.string.dialog_action_privacy);
        // Opens privacy settings without finishing this window, so the user comes back to the same
        // choice.
        privacy.setOnClickListener(v -> SettingsPrivacyActivity.launchWithOptions(this, false, true, "User Choice Window", -1));
        layout.addView(privacy);

        // Only a forceBlock of exactly 1 blocks: closeButton 1 with forceBlock 2 still shows
        // Cancel, while closeButton 0 hides it whatever forceBlock is.
        if (options.closeButton != 0 && options.forceBlock != 1) {
            Button close = new Button(this);
            close.setText(android.R.string.cancel);
            close.setOnClickListener(v -> close(RESULT_CANCELED));
            layout.addView(close);
        }

        setContentView(layout);
    }

    @Override
    public void onBackPressed() {
        // super.onBackPressed is never called, so back either closes with RESULT_CANCELED or does
        // nothing.
        if (options.backButton != 0 && options.forceBlock != 1) {
            close(RESULT_CANCELED);
        }
    }

    private void close(int result) {
        // The result is set before finish so the caller receives it.
        setResult(result);
        finish();
    }

    /**
     * What the window lets the user do besides accepting; carried in the starting intent.
     */
    public static class UserChoiceOptions {

        /**
         * Any non-zero closeButton or backButton enables that way out.
         */
        final int closeButton;
        final int backButton;
        final int forceBlock;

        UserChoiceOptions(int closeButton, int backButton, int forceBlock) {
            this.closeButton = closeButton;
            this.backButton = backButton;
            this.forceBlock = forceBlock;
        }

        @NonNull
        public Intent fillIntent(@NonNull Intent intent) {
            // These extra keys must stay equal to the ones fromIntent reads.
            return intent.putExtra("user_choice_close_button", closeButton)
                    .putExtra("user_choice_back_button", backButton)
                    .putExtra("user_choice_force_block", forceBlock);
        }

        @NonNull
        static UserChoiceOptions fromIntent(@NonNull Intent intent) {
            // Missing extras default to close 1, back 1 and force block 0, the same as a fresh
            // UserChoiceOptionsBuilder, so a bare intent gives the most permissive window.
            return new UserChoiceOptions(intent.getIntExtra("user_choice_close_button", 1),
                    intent.getIntExtra("user_choice_back_button", 1),
                    intent.getIntExtra("user_choice_force_block", 0));
        }

        public static class UserChoiceOptionsBuilder {
            private int closeButton = 1;
            private int backButton = 1;
            private int forceBlock = 0;

            public UserChoiceOptionsBuilder setCloseButton(int closeButton) {
                this.closeButton = closeButton;
                return this;
            }

            public UserChoiceOptionsBuilder setBackButton(int backButton) {
                this.backButton = backButton;
                return this;
            }

            public UserChoiceOptionsBuilder setForceBlock(int forceBlock) {
                this.forceBlock = forceBlock;
                return this;
            }

            public UserChoiceOptions build() {
                return new UserChoiceOptions(closeButton, backButton, forceBlock);
            }
        }
    }
}
