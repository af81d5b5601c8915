package app.adapter;

import android.content.Context;
import android.database.Cursor;
import android.widget.SimpleCursorAdapter;

/**
 * The ListView adapter over a cursor that the list fragments use: the columns in from go into the
 * views in to; subclasses override getView for their rows.
 */
public class CursorListAdapter extends SimpleCursorAdapter {

    public CursorListAdapter(Context context, int layout, Cursor c, String[] from, int[] to, int flags) {
        super(context, layout, c, from, to, flags);
    }
}
