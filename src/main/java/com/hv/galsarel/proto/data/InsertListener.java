package com.hv.galsarel.proto.data;

/**
 * Receives the row id from ContentTable.insertAsync (-1 or 0 when nothing was inserted).
 */
public interface InsertListener {
    void onInsert(long localId);
}
