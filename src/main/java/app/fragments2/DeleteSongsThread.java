/*
 * Deletes a batch of favourite-song entries off the UI thread: the thread drops to background
 * priority, passes its list to the fragment's data source batchDelete, then empties that list.
 */
package app.fragments2;

import android.os.Process;

import com.hv.galsarel.proto.data.BaseEntry;

import java.util.ArrayList;

class DeleteSongsThread extends Thread {

    final ArrayList<BaseEntry> songs;
    final FavouriteSongsFragment fragment;

    DeleteSongsThread(FavouriteSongsFragment fragment, ArrayList<BaseEntry> songs) {
        this.fragment = fragment;
        this.songs = songs;
    }

    @Override
    public void run() {
        Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);
        Thread.currentThread().setName("History Delete Thread");

        fragment.songDataSource.batchDelete(songs);
        songs.clear();
    }
}
