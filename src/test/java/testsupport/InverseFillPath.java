package testsupport;

import android.graphics.Path;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowLegacyPath;

/**
 * Robolectric's legacy Path throws on toggleInverseFillType, which a device does not: the app's
 * ShortcutTransform (shortcut icons) calls it, and Picasso then throws on the main thread for the
 * null the transform returns. This flips the fill type as Android does.
 */
@Implements(value = Path.class, isInAndroidSdk = false)
public class InverseFillPath extends ShadowLegacyPath {

    @Implementation
    @Override
    protected void toggleInverseFillType() {
        setFillType(Path.FillType.values()[getFillType().ordinal() ^ 2]);
    }
}
