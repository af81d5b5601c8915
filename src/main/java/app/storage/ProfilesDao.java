/*
 * Declares the "profiles" table over EqualizerProfileItem rows and points it at
 * EqualizerContentProvider's profiles content URI; every other operation is inherited from
 * ContentTable.
 */
package app.storage;

import android.net.Uri;

import com.hv.galsarel.data.providers.EqualizerContentProvider;
import com.hv.galsarel.proto.data.ContentTable;
import com.hv.galsarel.proto.data.Table;

@Table(
        name = "profiles",
        itemClass = EqualizerProfileItem.class
)
public class ProfilesDao extends ContentTable<EqualizerProfileItem> {

    @Override
    public Uri getProviderUri() {
        return EqualizerContentProvider.CONTENT_PROFILES_URI;
    }

}
