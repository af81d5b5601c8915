package db.cursor;

import android.database.Cursor;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import app.cover.ThreadUtils;

/**
 * Reads a cursor from its first row to its last on a worker thread, handing each row to the task,
 * then closes the cursor and tells the task it is complete.
 */
public class CursorReader {
    private static final ExecutorService executor = Executors.newSingleThreadExecutor(ThreadUtils.createThreadFactory("CursorReader"));

    private final Cursor cursor;
    private final CursorTask task;

    private CursorReader(Cursor cursor, CursorTask task) {
        this.cursor = cursor;
        this.task = task;
    }

    private void read() {
        try {
            if (cursor.moveToFirst()) {
                do {
                    task.onRow(cursor);
                } while (cursor.moveToNext());
            }
        } finally {
            cursor.close();
        }
        task.onComplete();
    }

    public static class Builder {
        private final Cursor cursor;
        private CursorTask task;

        public Builder(Cursor cursor) {
            this.cursor = cursor;
        }

        public Builder withTask(CursorTask task) {
            this.task = task;
            return this;
        }

        public void buildAndExecute() {
            CursorReader reader = new CursorReader(cursor, task);
            executor.execute(reader::read);
        }
    }
}
