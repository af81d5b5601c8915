/*
 * Deletes a list of history items away from the main thread, at background priority, through the
 * fragment's historyStore, then empties the list.
 */
package app.fragments2;

import android.os.Process;

import java.util.ArrayList;

class DeleteThread extends Thread {

    final RecentSongsFragment fragment;
    final ArrayList list;

    DeleteThread(final RecentSongsFragment fragment, final ArrayList list) {
        this.fragment = fragment;
        this.list = list;
    }

    @Override
    public void run() {
        Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);
        currentThread().setName("History Delete Thread");
        fragment.historyStore.batchDelete(list);
        list.clear();
    }

}
