/*
 * Developer screen with button handlers that resize and switch a play/pause widget and export the
 * app's SQLite database to external storage. Each handler takes the clicked View, which is the
 * signature Android uses for layout onClick attributes. handleChangePlaySize tells its buttons
 * apart by view id. onCreate calls finish right after super.onCreate and inflates no layout.
 */
package com.hv.galsarel.dev;

import android.os.Bundle;
import android.os.Environment;
import android.support.v4.content.ContextCompat;
import androidx.appcompat.app.AppCompatActivity;
import android.view.View;
import android.widget.Toast;

import com.hv.galsarel.R;
import com.hv.galsarel.helpers.MediaFiles;
import com.hv.galsarel.proto.anim.PlayPauseButton;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.nio.channels.FileChannel;

@SuppressWarnings("all")
public class DevActivity extends AppCompatActivity {

    private PlayPauseButton playPauseButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        finish();
    }

    public void handleCheckFileLen(View view) {
    }

    public void handleFlushMint(View view) {
    }

    public void handlePlay(View view) {
        playPauseButton.showPlay();
    }

    public void handlePause(View view) {
        playPauseButton.showPause();
    }

    public void handleCustom(View view) {
        playPauseButton.showCustomIcon(ContextCompat.getDrawable(this, R.drawable.ic_timelapse_grey600_24dp));
    }

    public void handlePrintDebug(View view) {
    }

    /**
     * Ids b8, b9 and b10 grow the pause bar width, the bar height or the gap between the bars by
     * one dp in pixels. On a screen with density 2.0, a width of 10 becomes 12. Any other id
     * changes nothing, but the button is still invalidated and redrawn.
     */
    public void handleChangePlaySize(View view) {
        float density = getResources().getDisplayMetrics().density;
        switch (view.getId()) {
            case R.id.b8:
                playPauseButton.getPlayPauseDrawable().setPauseBarWidth(playPauseButton.getPlayPauseDrawable().getPauseBarWidth() + density);
                break;
            case R.id.b9:
                playPauseButton.getPlayPauseDrawable().setPauseBarHeight(playPauseButton.getPlayPauseDrawable().getPauseBarHeight() + density);
                break;
            case R.id.b10:
                playPauseButton.getPlayPauseDrawable().setPauseBarDistance(playPauseButton.getPlayPauseDrawable().getPauseBarDistance() + density);
                break;
        }
        playPauseButton.invalidate();
    }

    /**
     * Copies the database byte for byte to galsarel.sqlite at the external storage root, then
     * shows a toast and hands the copy to MediaFiles.scanFile.
     */
    public void handleCopyDb(View view) {
        try {
            File sd = Environment.getExternalStorageDirectory();
            File data = Environment.getDataDirectory();

            // If the storage root cannot be written, the database is never opened and only the
            // cannot-write toast appears.
            if (sd.canWrite()) {
                String currentDBPath = "/data/com.hv.galsarel/databases/data.sqlite";
                String backupDBPath = "galsarel.sqlite";

                // Resolves to <data dir>/data/com.hv.galsarel/databases/data.sqlite; the leading
                // slash is simply joined under the data directory.
                File currentDB = new File(data, currentDBPath);
                // The backup name has no directory part, so each export replaces the previous
                // galsarel.sqlite in the storage root.
                File backupDB = new File(sd, backupDBPath);

                // A missing database shows the same generic error toast as an exception, not the
                // cannot-write message.
                if (currentDB.exists()) {
                    FileChannel src = new FileInputStream(currentDB).getChannel();
                    FileChannel dst = new FileOutputStream(backupDB).getChannel();
                    // A single channel transfer from offset 0 copies the file at the size it has
                    // at this moment.
                    dst.transferFrom(src, 0, src.size());
                    dst.close();
                    src.close();

                    Toast.makeText(DevActivity.this, "Wyeksportowano do pliku: " + backupDBPath, Toast.LENGTH_LONG).show();
                    MediaFiles.scanFile(DevActivity.this, backupDB);
                } else {
                    Toast.makeText(DevActivity.this, "Błąd podczas eksportowania!", Toast.LENGTH_LONG).show();
                }
            } else {
                Toast.makeText(DevActivity.this, "Błąd podczas eksportowania! (nie można zapisać)", Toast.LENGTH_LONG).show();
            }
        } catch (Exception e) {
            // Any failure, such as an open or transfer error, is printed and then reported with
            // the generic error toast.
            e.printStackTrace();
            Toast.makeText(DevActivity.this, "Błąd podczas eksportowania!", Toast.LENGTH_LONG).show();
        }
    }

    public void handleTestRec(View view) {
    }

    public void handlePlayDir(View view) {
    }

    public void handleInsertNewRecFile(View view) {
    }
}
