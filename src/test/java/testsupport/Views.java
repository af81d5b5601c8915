package testsupport;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

/** Finds what a screen shows, as a user reads it. */
public final class Views {

    private Views() {
    }

    /** Whether the view, or a view inside it, shows exactly the text. */
    public static boolean showsText(View view, String text) {
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) return true;
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            if (showsText(((ViewGroup) view).getChildAt(i), text)) return true;
        }
        return false;
    }

    /** The shown text view whose first line is the text, or null. */
    public static View findText(View view, String text) {
        if (!view.isShown()) return null;
        // A station row shows its name on the first line of the text and the subtitle below it.
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString().split("\n")[0])) return view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = findText(((ViewGroup) view).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }
}
