package db.cursor;

import android.database.Cursor;

/**
 * What a CursorReader does with each row of its cursor, and once all rows are read.
 */
public abstract class CursorTask {
    public abstract void onRow(Cursor cursor);

    public abstract void onComplete();
}
