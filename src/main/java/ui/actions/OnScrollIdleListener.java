package ui.actions;

/**
 * Told the horizontal scroll offset each time the ActionsLayout list comes to rest.
 */
public interface OnScrollIdleListener {
    void onScrollIdle(int scrollOffset);
}
