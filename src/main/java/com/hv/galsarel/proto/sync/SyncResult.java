/*
 * Event posted on the sync bus to report how a sync attempt ended, carrying one of four result
 * codes; toString gives a readable label, and any unknown code is shown as NOT_SET with its
 * number.
 */
package com.hv.galsarel.proto.sync;

public class SyncResult {

    /**
     * Sync finished successfully
     */
    static final int RESULT_SUCCESS = 0x1;

    /**
     * User don't have internet connection
     */
    static final int RESULT_OFFLINE = 0x4;

    /**
     * User not logged
     */
    static final int RESULT_NOT_LOGGED = 0x3;

    /**
     * Sync request finished with error
     */
    static final int RESULT_ERROR = 0x2;

    public int code;

    public SyncResult(int code) {
        this.code = code;
    }

    @Override
    public String toString() {
        switch (code) {
            case RESULT_SUCCESS: return "{syncResult: RESULT_SUCCESS}";
            case RESULT_OFFLINE: return "{syncResult: RESULT_OFFLINE}";
            case RESULT_NOT_LOGGED: return "{syncResult: RESULT_NOT_LOGGED}";
            case RESULT_ERROR: return "{syncResult: RESULT_ERROR}";
        }
        // Any other code, e.g. 7, prints as {syncResult: NOT_SET (7)}.
        return "{syncResult: NOT_SET (" + code + ")}";
    }
}
