package app.cover;

import android.view.ActionMode;
import android.view.Menu;
import android.view.View;

import androidx.annotation.NonNull;

import app.theme.ThemeHelper;

/**
 * The base of the list screens' selection modes: while the mode shows, its bar takes the theme's
 * toolbar colour (tinted from the window's decor view).
 */
public abstract class ActionBarTintCallback implements ActionMode.Callback {

    @NonNull
    protected final View decorView;

    public ActionBarTintCallback(@NonNull View decorView) {
        this.decorView = decorView;
    }

    @Override
    public boolean onCreateActionMode(ActionMode mode, Menu menu) {
        decorView.post(() -> {
            View bar = decorView.findViewById(androidx.appcompat.R.id.action_mode_bar);
            if (bar != null) {
                bar.setBackgroundColor(ThemeHelper.getToolbarBgColor(decorView.getContext()));
            }
        });
        return true;
    }
}
