package base;

import app.ads.PopupWindowConfig;

/**
 * A screen that shows the server's popup messages.
 */
public interface PopupHost {
    void onPopupMessage(PopupWindowConfig config);
}
