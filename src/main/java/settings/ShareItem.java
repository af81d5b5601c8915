/*
 * A row that opens the system share chooser with a plain-text message recommending the app.
 */
package settings;

import android.content.Intent;
import android.view.View;

import com.bugsnag.android.Severity;
import com.hv.galsarel.translations.R;

import app.contextmenu.item.MenuItemType7;
import logging2.Logger;

class ShareItem extends MenuItemType7 {
    private final SupportUsFragment fragment;

    ShareItem(final SupportUsFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public boolean isVisible() {
        return true;
    }

    @Override
    public int getDefaultTitleRes() {
        return R.string.more_share;
    }

    @Override
    public View.OnClickListener getClickListener() {
        return v -> {
            if (fragment.isAdded()) {
                try {
                    Intent i = new Intent(Intent.ACTION_SEND);
                    i.setType("text/plain");
                    i.putExtra(Intent.EXTRA_SUBJECT, fragment.getResources().getString(R.string.more_share_content_title));
                    // The body is the localized text followed by the app's store link, padded with
                    // blank lines.
                    i.putExtra(Intent.EXTRA_TEXT, fragment.getResources().getString(R.string.more_share_content_body) + "\n\nhttps://play.google.com/store/apps/details?id=com.hv.galsarel\n\n");
                    // The chooser is titled "Select"; any exception from building or starting it
                    // is logged at INFO severity, and the tap then shows nothing.
                    fragment.startActivity(Intent.createChooser(i, "Select"));
                } catch (Exception e) {
                    Logger.logError(e, Severity.INFO);
                }
            }
        };
    }
}
