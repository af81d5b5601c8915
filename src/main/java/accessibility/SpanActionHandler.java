/*
 * Declares a handler that receives a view plus a SpanAction; the seven final subclasses add no
 * members, so the kind of action is carried by the subclass type and any data by the shared extras
 * bundle.
 */
package accessibility;

import android.os.Bundle;
import android.view.View;

public interface SpanActionHandler {
    boolean handleAction(View view, SpanActionHandler.SpanAction action);

    public abstract static class SpanAction {
        /**
         * Package-private and null until setExtras is called.
         */
        Bundle extras;

        public void setExtras(Bundle extras) {
            this.extras = extras;
        }
    }

    public static final class LinkAction extends SpanAction {
    }

    public static final class CopyAction extends SpanAction {
    }

    public static final class SelectAction extends SpanAction {
    }

    public static final class ShareAction extends SpanAction {
    }

    public static final class OpenAction extends SpanAction {
    }

    public static final class DismissAction extends SpanAction {
    }

    public static final class ExpandAction extends SpanAction {
    }
}
