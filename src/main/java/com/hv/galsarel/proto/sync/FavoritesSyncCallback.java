/*
 * Sync callback for the favorites upload step: success moves on to flushing the queue, while
 * cancel and error post the matching SyncResult and end the sync.
 */
package com.hv.galsarel.proto.sync;

class FavoritesSyncCallback implements SyncManager.SyncCallback {
    final SyncManager manager;

    FavoritesSyncCallback(final SyncManager manager) {
        this.manager = manager;
    }

    @Override
    public void onCancel() {
        SyncEventBus.getBus().post(new SyncResult(SyncResult.RESULT_NOT_LOGGED));
        manager.finishSync();
    }

    @Override
    public void onError() {
        SyncEventBus.getBus().post(new SyncResult(SyncResult.RESULT_ERROR));
        manager.finishSync();
    }

    @Override
    public void onSuccess() {
        manager.flushQueue();
    }
}
