/*
 * Holds a FavStationsEditor as a FavStationsEditor.DragStarter; the class declares no methods of
 * its own.
 */
package app.wiring;

import com.hv.galsarel.activities.FavStationsEditor;

public final class FavStationsEditorCallback implements FavStationsEditor.DragStarter {
    public final FavStationsEditor owner;

    public FavStationsEditorCallback(FavStationsEditor owner) {
        this.owner = owner;
    }
}
