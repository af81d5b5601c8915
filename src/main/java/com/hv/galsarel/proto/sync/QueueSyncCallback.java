/*
 * Sync callback for sending the pending queue: success continues with downloading the user's
 * stations, while cancel or error post the matching SyncResult and set the manager's state to idle
 * directly.
 */
package com.hv.galsarel.proto.sync;

class QueueSyncCallback implements SyncManager.SyncCallback {
    final SyncManager manager;

    QueueSyncCallback(final SyncManager manager) {
        this.manager = manager;
    }

    @Override public void onCancel() {
        manager.state = SyncManager.SYNC_STATE_IDLE;
        SyncEventBus.getBus().post(new SyncResult(SyncResult.RESULT_NOT_LOGGED));
    }

    @Override public void onError() {
        manager.state = SyncManager.SYNC_STATE_IDLE;
        SyncEventBus.getBus().post(new SyncResult(SyncResult.RESULT_ERROR));
    }

    @Override public void onSuccess() {
        manager.fetchUserStations();
    }
}
