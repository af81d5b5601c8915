/*
 * Serves artwork images as read-only file descriptors for content URIs built by buildUri, where
 * the URI path carries an image address and the fragment "app-logo" marks a logo request. openFile
 * first looks for a ".cache" file named after that address in the app's cache directory. On a miss
 * it deletes every ".cache" file there, then either downloads a logo with Picasso and saves it as
 * a PNG under that name, or asks ArtworkCache for a file it already holds. The query, insert,
 * update, delete and getType methods only return null or zero.
 */
package com.hv.galsarel.data.providers;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.text.TextUtils;

import app.cover.StringUtils;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

import com.squareup.picasso.Picasso;

import storage.ArtworkCache;

import util.log.LogHelper;

public class ArtworkContentProvider extends ContentProvider {

    private final LogHelper.TagBuilder logger = LogHelper.create("ArtworkContentProvider");

    /**
     * The value becomes the URI path and the fragment is passed through unchanged; openFile
     * compares the fragment with "app-logo" to choose the logo branch.
     */
    public static Uri buildUri(String value, String fragment) {
        return new Uri.Builder().scheme("content").authority("com.hv.galsarel.artwork").path(value).fragment(fragment).build();
    }

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection,
            String[] selectionArgs, String sortOrder) {
        return null;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    private ArtworkCache artworkCache;

    /**
     * Matches the ".cache" suffix that openFile gives every file it names, so the cleanup pass
     * removes only files with that suffix.
     */
    private static boolean isCacheFile(File file) {
        return file.getName().endsWith(".cache");
    }

    /**
     * Synchronized, so the lazy ArtworkCache lookup, the cleanup pass and the logo write run for
     * one caller at a time.
     */
    @Override
    public synchronized ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
        String path = uri.getPath();
        if (!TextUtils.isEmpty(path)) {
            path = path.replace("/https:/", "https://");
            path = path.replace("/http:/", "http://");

            final boolean isLogo = "app-logo".equals(uri.getFragment());

            final File cacheDir = new File(getContext().getCacheDir(), "artwork_cache");
            cacheDir.mkdirs();

            // The file name comes from the normalized address, so repeated requests for the same
            // image resolve to the same cache file.
            File art = new File(cacheDir, StringUtils.toFileName(path) + ".cache");
            if (art.exists()) {
                return ParcelFileDescriptor.open(art, ParcelFileDescriptor.MODE_READ_ONLY);
            } else {
                // A miss deletes every ".cache" file in the directory first, so only the file
                // written below is left in its place.
                File[] toDelete = cacheDir.listFiles(f -> isCacheFile(f));
                if (toDelete != null && toDelete.length > 0) {
                    for (File f : toDelete) {
                        f.delete();
                    }
                }

                if(isLogo) {
                    try {
                        // A blocking download; any exception from it lands in the empty catch
                        // below, and the method then returns null at the end.
                        Bitmap logoBmp = Picasso.get().load(path).get();
                        if(logoBmp != null && !logoBmp.isRecycled()) {
                            try {
                                FileOutputStream out = new FileOutputStream(art);
                                // PNG is lossless, so the quality argument of 100 has no effect on
                                // the output.
                                boolean written = logoBmp.compress(Bitmap.CompressFormat.PNG, 100, out);
                                out.close();
                                // A failed compress leaves a partial file, which is deleted so a
                                // later call does not treat it as a cache hit.
                                if (!written) {
                                    art.delete();
                                    return null;
                                }
                                return ParcelFileDescriptor.open(art, ParcelFileDescriptor.MODE_READ_ONLY);
                            } catch (IOException e) {
                                art.delete();
                                e.printStackTrace();
                                return null;
                            }
                        }
                    } catch (Exception ignore) {

                    }
                } else {
                    // Fetched lazily on first use because onCreate sets nothing.
                    if (artworkCache == null) {
                        artworkCache = ArtworkCache.getInstance(getContext());
                    }

                    // This branch only reads: if ArtworkCache has no existing file for the
                    // address, the method returns null.
                    File file = artworkCache.getFile(path);
                    if (file != null && file.exists()) {
                        return ParcelFileDescriptor.open(file, ParcelFileDescriptor.MODE_READ_ONLY);
                    }
                }
            }
        }

        // An empty path, a failed download and an absent file all end here with null.
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection,
            String[] selectionArgs) {
        return 0;
    }
}
