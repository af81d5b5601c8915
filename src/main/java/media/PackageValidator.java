/*
 * Reads the package names in an xml resource once, at construction. It then decides whether a
 * media browser caller may connect: the app's own uid, the system uid or a listed package passes.
 */
package media;

import android.content.Context;
import android.content.res.XmlResourceParser;
import android.os.Process;

import org.xmlpull.v1.XmlPullParser;

import java.util.HashSet;
import java.util.Set;

/**
 * Decides which media browser clients may browse the player: the app itself, the system, and the
 * packages named in the allowed-callers xml resource.
 */
public class PackageValidator {

    private final Set<String> allowedPackages = new HashSet<>();

    public PackageValidator(Context context, int xmlResId) throws Exception {
        XmlResourceParser parser = context.getResources().getXml(xmlResId);
        try {
            // Every start tag is read, and any tag with a package attribute adds its value,
            // whatever the tag's name.
            for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
                if (event == XmlPullParser.START_TAG) {
                    String packageName = parser.getAttributeValue(null, "package");
                    if (packageName != null) {
                        allowedPackages.add(packageName);
                    }
                }
            }
        } finally {
            // The parser is closed even when reading throws, and the exception still reaches the
            // caller.
            parser.close();
        }
    }

    public boolean isKnownCaller(String callingPackage, int callingUid) {
        // The uid checks come first, so the app itself and the system pass even when their package
        // is not listed.
        return callingUid == Process.myUid()
                || callingUid == Process.SYSTEM_UID
                || allowedPackages.contains(callingPackage);
    }
}
