/*
 * Forwards whatever intent started this activity to the next screen: the main screen once the
 * intro has been shown, otherwise a simple intent. The original intent and the caller name go with
 * it, and the proxy closes at once.
 */
package com.hv.galsarel.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.hv.galsarel.GalsarelApp;
import com.hv.galsarel.helpers.IntentFactory;

/**
 * Forwards incoming deep link intents to the proper start activity.
 */
public class DeepLinkProxy extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        GalsarelApp app = (GalsarelApp) getApplication();
        Intent it = getIntent();

        Intent nextActivityIntent;
        // After the intro, the favourites-first flag is true only when a start config exists and
        // its startScreen is 0. A missing config gives false.
        if(app.isIntroShown()) {
            nextActivityIntent = new IntentFactory.MainIntentBuilder(this)
                    .setShowFavAsFirst(app.getStartConfig() != null && app.getStartConfig().startScreen == 0)
                    .setSourceIntent(it)
                    .setCaller("DeepLinkProxy")
                    .build();
        } else {
            nextActivityIntent = new IntentFactory.SimpleIntentBuilder(this)
                    .setSourceIntent(it)
                    .setCaller("DeepLinkProxy")
                    .build();
        }

        // Calling finish() right after startActivity keeps the proxy out of the back stack.
        startActivity(nextActivityIntent);
        finish();
    }
}
