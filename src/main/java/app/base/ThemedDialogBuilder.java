package app.base;

import android.content.Context;

import com.hv.galsarel.base.R;
import com.hv.galsarel.helpers.SystemCompat;

import app.theme.ThemeHelper;

import dialogs.DialogTheme;
import dialogs.StyledDialog;

/**
 * Applies a dark or light theme from the current mode, plus the medium and regular dialog fonts.
 */
@Deprecated
public class ThemedDialogBuilder extends StyledDialog.Builder {
    public ThemedDialogBuilder(Context context) {
        super(context);
        theme(ThemeHelper.isDarkMode(context) ? DialogTheme.DARK :
                DialogTheme.LIGHT);
        typeface(SystemCompat.getFontSafe(context, R.font.dialog_medium),
                SystemCompat.getFontSafe(context, R.font.dialog_regular));
    }
}
