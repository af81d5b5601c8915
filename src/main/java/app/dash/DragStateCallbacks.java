/*
 * Lets a view holder react when a drag gesture starts and ends.
 */
package app.dash;

public interface DragStateCallbacks {
    void onDragStarted();

    void onDragEnded();
}
