package testsupport;

import android.graphics.Path;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowLegacyPath;

/**
 * Robolectric's legacy Path with an inverse fill toggle that does not throw, so the round shortcut
 * icon (ShortcutTransform) that a played station publishes can be drawn.
 */
@Implements(Path.class)
public class InverseFillPath extends ShadowLegacyPath {

    private boolean inverse;

    @Implementation
    protected void toggleInverseFillType() {
        inverse = !inverse;
    }
}
