/*
 * Serves search suggestions to Android's search framework as a read-only content provider. Each
 * query takes the last segment of the request URI, searches the source that the subclass supplies,
 * and returns one cursor row per hit. Subclasses also supply the numeric query value and whether
 * highlighted text is shown. onCreate caches the source and the flag for later queries. Insert,
 * update, delete and getType do nothing.
 */
package com.algolia.instantsearch.core.helpers;

import android.app.SearchManager;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.BaseColumns;

import c.a.a.a.d_2;
import c.a.a.a.i;
import c.a.a.a.k;

import com.algolia.instantsearch.core.b.e_2;

import org.json.JSONException;
import org.json.JSONObject;

abstract public class QuerySuggestionsContentProvider extends ContentProvider {

    /**
     * Column order must match the values passed to addRow: the ID, the displayed text, then the
     * text used as intent data.
     */
    public static final String[] d = {
        BaseColumns._ID,
        SearchManager.SUGGEST_COLUMN_TEXT_1,
        SearchManager.SUGGEST_COLUMN_INTENT_DATA
    };

    private i b;
    private boolean c;

    // value passed to the suggestion query
    abstract protected int a();
    // source the suggestions are searched in
    abstract protected i b();

    // whether suggestions show the highlighted text
    protected boolean c() {
        return false;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return null;
    }

    @Override
    public boolean onCreate() {
        // Both hooks are called once here, so changes a subclass makes to their results later are
        // not seen by query.
        this.b = this.b();
        this.c = this.c();
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        final MatrixCursor cursor = new MatrixCursor(d);
        // Lowercasing makes the search input, and the equality check against each hit below,
        // independent of case.
        String query = uri.getLastPathSegment().toLowerCase();

        try {
            e_2 response = new e_2(this.b.a(
                new k(query)
                    .a(a())
                    .b("query")
            ));

            for (int i = 0; i < response.b.length(); ++i) {
                JSONObject object = response.b.getJSONObject(i);
                String hit = object.getString("query");

                //remove from list the same term which we typed in the search box
                if(hit.equalsIgnoreCase(query)){
                    continue;
                }

                if(this.c) {
                    hit = this.a(object);
                }

                // The ID is the hash of objectID. Display text may be highlighted, but intent data
                // stays the raw query string, so picking a suggestion searches plain text.
                cursor.addRow(new Object[]{object.getString("objectID").hashCode(), hit, object.getString("query")});
            }
        } catch (d_2 e) {
            // Search and JSON failures both surface as unchecked exceptions, because query cannot
            // declare checked ones.
            throw new RuntimeException(e);
        } catch (JSONException e) {
            throw new RuntimeException(e);
        }

        return cursor;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }

    private String a(JSONObject object) throws JSONException {
        String hit = object
            .getJSONObject("_highlightResult")
            .getJSONObject("query")
            .getString("value");

        // Emphasis tags in the highlighted value are swapped for bold tags after the a_2 step.
        return a_2
            .a()
            .a(hit)
            .replace("<em>", "<b>")
            .replace("</em>", "</b>");
    }

}
