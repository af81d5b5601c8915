/*
 * Stores the favourite-songs table and answers two questions off the main thread: toggle a song in
 * or out of favourites, and check whether it is there. Both methods look a song up by exact author
 * and title on a thread-pool AsyncTask. They hand the boolean to the callback in onPostExecute,
 * which runs on the main thread.
 */
package com.hv.galsarel.data;

import android.net.Uri;
import android.os.AsyncTask;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.hv.galsarel.data.providers.DataContentProvider;
import com.hv.galsarel.proto.data.ContentTable;
import com.hv.galsarel.proto.data.Table;

@Table(name = "fav_songs", itemClass = FavSongsItem.class)
public class FavSongsTable extends ContentTable<FavSongsItem> {

    public interface BoolCallback {
        void onResult(boolean value);
    }

    @Override
    public Uri getProviderUri() {
        return DataContentProvider.getContentUri(DataContentProvider.FAV_SONGS);
    }

    /**
     * Toggles the song: reports false when an existing row was removed and true when a new row was
     * added.
     */
    public void updateFavStatus(@NonNull final String author, @NonNull final String title, final @Nullable BoolCallback cb) {
        new AsyncTask<Void, Void, Boolean>() {

            @Override
            protected Boolean doInBackground(Void... params) {
                String oldName = Thread.currentThread().getName();
                // Renames the pool thread while the task runs and restores the old name on both
                // branches, since pool threads are reused.
                Thread.currentThread().setName("UpdateFavStatus Init Task");
                FavSongsItem song = selectOne("author=? AND title=?", new String[] {author, title});
                if(song != null) {
                    // The delete is queued asynchronously, so the callback may run before the row
                    // is gone.
                    deleteAsync(song, null);
                    Thread.currentThread().setName(oldName);
                    return false;
                } else {
                    song = new FavSongsItem();
                    song.author = author;
                    song.title = title;
                    // The insert runs on this worker thread, so it has finished by the time
                    // onPostExecute fires.
                    insert(song);
                    Thread.currentThread().setName(oldName);
                    return true;
                }
            }


            @Override
            protected void onPostExecute(Boolean added) {
                if(cb != null) {
                    cb.onResult(added);
                }
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * Reports true when a row matches both author and title exactly.
     */
    public void isPresentInFav(@NonNull final String author, @NonNull final String title, final @Nullable BoolCallback cb) {
        new AsyncTask<Void, Void, Boolean>() {

            @Override
            protected Boolean doInBackground(Void... params) {
                String oldName = Thread.currentThread().getName();
                Thread.currentThread().setName("IsPresentInFav Task");
                FavSongsItem song = selectOne("author=? AND title=?", new String[] {author, title});
                Thread.currentThread().setName(oldName);
                return song != null;
            }

            @Override
            protected void onPostExecute(Boolean present) {
                if(cb != null) {
                    cb.onResult(present);
                }
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

}
