/*
 * Lets a caller report whether something is visible and enabled.
 */
package app.settings;

public interface StateSource {
    boolean isVisible();

    boolean isEnabled();
}
