/*
 * Carries the results of an asynchronous batch insert from AsyncBatchHandler to an optional
 * BatchInsertListener, keeping the originating ContentTable alongside.
 */
package com.hv.galsarel.proto.data;

import android.content.ContentProviderResult;
import android.content.ContentResolver;

class BatchInsertHandler extends AsyncBatchHandler {

    final ContentTable table;
    final ContentTable.BatchInsertListener listener;

    BatchInsertHandler(ContentTable table, ContentResolver contentResolver,
                       ContentTable.BatchInsertListener listener) {
        super(contentResolver);
        this.table = table;
        this.listener = listener;
    }

    /**
     * With a null listener the results are dropped; token and cookie are never passed on.
     */
    @Override
    protected void onBatchComplete(int token, Object cookie, ContentProviderResult[] results) {
        if (listener != null) {
            listener.onBatchInsert(results);
        }
    }
}
