/*
 * Read-only settings the favourites UI queries: login state, layout mode, accent color.
 */
package app.dash;

public interface FavConfig {

    boolean isLoggedIn();

    int getLayoutMode();

    int getAccentColor();

}
