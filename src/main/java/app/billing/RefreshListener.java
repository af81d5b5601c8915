package app.billing;

/**
 * Hears that a refresh of the purchases finished.
 */
public interface RefreshListener {
    void onRefresh();
}
