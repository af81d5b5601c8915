/*
 * MaterialDialog builder that presets its theme from the app's dark-mode setting and its fonts
 * from two font resources, loaded through SystemCompat.getFontSafe.
 */
package app.base;

import android.content.Context;

import com.afollestad.materialdialogs.MaterialDialog;
import com.afollestad.materialdialogs.Theme;
import com.hv.galsarel.base.R;
import com.hv.galsarel.helpers.SystemCompat;

import app.theme.ThemeHelper;

@Deprecated
public class ThemedDialogBuilder extends MaterialDialog.Builder {
    public ThemedDialogBuilder(Context context) {
        super(context);
        // Dark mode picks Theme.DARK and anything else picks Theme.LIGHT; the medium font is
        // passed first and the regular font second.
        theme(ThemeHelper.isDarkMode(context) ? Theme.DARK :
                Theme.LIGHT);
        typeface(SystemCompat.getFontSafe(context, R.font.dialog_medium),
                SystemCompat.getFontSafe(context, R.font.dialog_regular));
    }
}
