package ads;

import android.content.Context;
import android.content.pm.ShortcutInfo;

public final class ShortcutBuilders {

    /**
     * Creates a {@link ShortcutInfo.Builder} for the given shortcut id.
     */
    public static ShortcutInfo.Builder newShortcutBuilder(Context context, String shortcutId) {
        return new ShortcutInfo.Builder(context, shortcutId);
    }
}
