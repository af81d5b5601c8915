/*
 * Extractor factory whose URI-aware a() delegates to q_2.a with itself, and whose
 * createExtractors() returns b_2.b().
 */
package media.extractor;

import android.net.Uri;

import java.util.Map;

import media.extractor.b_2;

import y7.l_2;
import y7.q_2;
import y7.r_2;

public final class ExtractorFactory implements r_2 {

    @Override
    public l_2[] a(Uri uri, Map map) {
        return q_2.a(this, uri, map);
    }

    @Override
    public final l_2[] createExtractors() {
        return b_2.b();
    }

}
