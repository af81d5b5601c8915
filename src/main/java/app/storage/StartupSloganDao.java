/*
 * Stores startup slogans and picks one to show, rotating through them by group id. getSlogan reads
 * the next group id from Prefs and queries slogans for the device language, falling back to
 * English. It takes the first row at or after that id, or wraps to the first row, then saves the
 * chosen id plus one for the next call. updateAllItems replaces the table's contents by clearing
 * it and then inserting each given slogan.
 */
package app.storage;

import android.database.Cursor;
import android.net.Uri;

import androidx.annotation.Nullable;

import com.hv.galsarel.data.providers.DataContentProvider;
import com.hv.galsarel.proto.data.BaseEntry;
import com.hv.galsarel.proto.data.ContentTable;
import com.hv.galsarel.proto.data.Table;
import com.hv.galsarel.proto.prefs.Prefs;

import java.util.ArrayList;
import java.util.Locale;

@Table(
        name = "startup_slogan",
        itemClass = StartupSlogan.class
)
public class StartupSloganDao extends ContentTable<StartupSlogan> {

    @Override
    public Uri getProviderUri() {
        return DataContentProvider.getContentUri(DataContentProvider.STARTUP_SLOGAN);
    }

    /**
     * Passes no selection and no arguments, which in the content-provider convention selects every
     * row.
     */
    public void clear() {
        delete(null, null);
    }

    @Nullable
    public String getSlogan(boolean onlyForPremium) {

        try {
            final Prefs prefs = Prefs.getInstance(getContext());
            int lastGroupId = prefs.getStartupSloganId();
            // Keeps the first two characters of the locale string, e.g. en_US gives en; a shorter
            // locale string throws, and the outer catch turns that into a null result.
            String lang = Locale.getDefault().toString().substring(0, 2).toLowerCase();

            String where = "lang=?";
            // With onlyForPremium set, only slogans whose premium value is null are kept.
            if (onlyForPremium) {
                where += " AND premium IS NULL";
            }

            // fall back to English slogans when none exist for the current language
            Cursor cursor = select("*", where, new String[]{lang}, "group_id ASC");
            // Only an empty result triggers the English query; a null cursor skips both the
            // fallback and the scan.
            if (cursor != null && cursor.getCount() <= 0) {
                cursor.close();
                cursor = select("*", where, new String[]{"en"}, "group_id ASC");
            }

            StartupSlogan found = null;
            StartupSlogan firstItem = null;
            if (cursor != null) {
                try {
                if (cursor.moveToFirst()) {
                    do {
                        StartupSlogan item = BaseEntry.fromCursor(cursor, StartupSlogan.class);
                        // Rows arrive in group_id order, so the first one at or above the stored
                        // id is next in the rotation; e.g. stored id 3 over groups 1, 2, 4 picks
                        // 4.
                        if (item != null && item.group_id >= lastGroupId) {
                            found = item;
                            break;
                        }
                        // Remembers the lowest group so the rotation wraps back to the start once
                        // every group is below the stored id.
                        if (firstItem == null && item != null) {
                            firstItem = item;
                        }
                    } while (cursor.moveToNext());
                }
                } finally {
                    cursor.close();
                }
            }

            if (found == null && firstItem != null) {
                found = firstItem;
            }

            if (found != null) {
                // Storing the id plus one moves the next call past this group; e.g. picking group
                // 4 stores 5.
                prefs.setStartupSloganId(found.group_id + 1);
                return found.value;
            }

        } catch (Exception e) {
        }

        return null;
    }

    /**
     * Clearing first means the table ends up holding exactly the given list, with any duplicates
     * inserted as given.
     */
    public void updateAllItems(ArrayList<StartupSlogan> slogans) {
        clear();
        for (StartupSlogan item : slogans) {
            insert(item);
        }
    }

    /**
     * Answers false to the ContentTable hook that asks whether rows use a primary id.
     */
    @Override
    public boolean withPrimaryId() {
        return false;
    }

}
