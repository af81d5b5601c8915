/*
 * Callback that receives the player and the downloaded file, which may be null.
 */
package app.player3;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.player2.BasePlayer;

import java.io.File;

public interface FileDownloadListener {
	void onDownloaded(@NonNull BasePlayer player, @Nullable File file);
}
