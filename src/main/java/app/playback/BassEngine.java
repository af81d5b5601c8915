/*
 * Wraps the BASS audio library: init brings up the output device once and loads codec plugins,
 * free tears it down, and the static initialized flag records which of the two ran last. File
 * streams are opened through BassFileProcs, whose callbacks let BASS read, seek and size a file
 * through a ShiftedFileInputStream instead of opening the path itself. getFileInfo builds such a
 * stream only to measure duration and bitrate, then frees it, reporting failures through sentinel
 * seconds values and a BASS error code. errorName turns BASS error codes into readable names for
 * logs.
 */
package app.playback;

import android.content.Context;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.SystemClock;

import androidx.annotation.NonNull;

import com.un4seen.bass.BASS;

import app.player3.ShiftedFileInputStream;
import logging2.Logger;

import java.io.File;
import java.io.FileNotFoundException;
import java.nio.ByteBuffer;

public class BassEngine {

    /**
     * Device number last passed to init, stored before BASS_Init runs, so it holds the requested
     * device even when that call fails or the FORMAT retry falls back to device -1.
     */
    private static volatile int device = -1;
    /**
     * Set true only at the end of a successful init and cleared by free; being public and
     * volatile, it can also be read or written without the class lock that guards init, free and
     * isInitialized.
     */
    public static volatile boolean initialized;

    public static int getDevice() {
        return device;
    }

    public static int createFileStream(File file) {
        return createFileStreamWithFlags(0, file);
    }

    /**
     * The BassFileProcs object opens the file at once and serves BASS's read, length, seek and
     * close callbacks; the file is also passed as the user object handed back to each callback.
     * Returns the BASS stream handle, or 0 when BASS could not create the stream.
     */
    public static int createFileStreamWithFlags(int flags, File file) {
        BASS.BASS_FILEPROCS procs = new BassFileProcs(file);
        return BASS.BASS_StreamCreateFileUser(0, flags, procs, file);
    }

    /**
     * Maps a BASS error code to its constant name; codes not listed, such as 12, fall through to
     * "Unknown (12)" rather than failing.
     */
    public static String errorName(int errorCode) {
        switch (errorCode) {
            case 0:
                return "OK";
            case -1:
                return "BASS_ERROR_UNKNOWN";
            case 1:
                return "BASS_ERROR_MEM";
            case 2:
                return "BASS_ERROR_FILEOPEN";
            case 3:
                return "BASS_ERROR_DRIVER";
            case 4:
                return "BASS_ERROR_BUFLOST";
            case 5:
                return "BASS_ERROR_HANDLE";
            case 6:
                return "BASS_ERROR_FORMAT";
            case 7:
                return "BASS_ERROR_POSITION";
            case 8:
                return "BASS_ERROR_INIT";
            case 9:
                return "BASS_ERROR_START";
            case 10:
                return "BASS_ERROR_SSL";
            case 11:
                return "BASS_ERROR_REINIT";
            case 14:
                return "BASS_ERROR_ALREADY";
            case 18:
                return "BASS_ERROR_NOCHAN";
            case 19:
                return "BASS_ERROR_ILLTYPE";
            case 20:
                return "BASS_ERROR_ILLPARAM";
            case 21:
                return "BASS_ERROR_NO3D";
            case 22:
                return "BASS_ERROR_NOEAX";
            case 23:
                return "BASS_ERROR_DEVICE";
            case 24:
                return "BASS_ERROR_NOPLAY";
            case 25:
                return "BASS_ERROR_FREQ";
            case 27:
                return "BASS_ERROR_NOTFILE";
            case 29:
                return "BASS_ERROR_NOHW";
            case 31:
                return "BASS_ERROR_EMPTY";
            case 32:
                return "BASS_ERROR_NONET";
            case 33:
                return "BASS_ERROR_CREATE";
            case 34:
                return "BASS_ERROR_NOFX";
            case 37:
                return "BASS_ERROR_NOTAVAIL";
            case 38:
                return "BASS_ERROR_DECODE";
            case 39:
                return "BASS_ERROR_DX";
            case 40:
                return "BASS_ERROR_TIMEOUT";
            case 41:
                return "BASS_ERROR_FILEFORM";
            case 42:
                return "BASS_ERROR_SPEAKER";
            case 43:
                return "BASS_ERROR_VERSION";
            case 44:
                return "BASS_ERROR_CODEC";
            case 45:
                return "BASS_ERROR_ENDED";
            case 46:
                return "BASS_ERROR_BUSY";
            case 47:
                return "BASS_ERROR_UNSTREAMABLE";
            default:
                return "Unknown (" + errorCode + ")";
        }
    }

    /**
     * Returns a StreamInfo whose seconds field doubles as a status: the duration when known, 0
     * when BASS reports the length as not available, -1 when the stream could not be created, -2
     * when the byte length failed for another reason and -3 when converting bytes to seconds gave
     * a negative value. A missing file returns the defaults untouched, all zeros.
     */
    public static StreamInfo getFileInfo(File file) {
        StreamInfo info = new StreamInfo();
        if (file.exists()) {
            int stream = createFileStream(file);
            if (stream != 0) {
                long bytes = BASS.BASS_ChannelGetLength(stream, BASS.BASS_POS_BYTE);
                if (bytes != -1) {
                    double sec = BASS.BASS_ChannelBytes2Seconds(stream, bytes);
                    if (sec >= 0.0D) {
                        info.seconds = sec;
                        long size = BASS.BASS_StreamGetFilePosition(stream, BASS.BASS_FILEPOS_END);
                        if (size > 0) {
                            // Rounds size / (sec * 125) to the nearest integer by adding 0.5
                            // before the cast; for example a 4,000,000-byte file lasting 250
                            // seconds gives 4,000,000 / 31,250 = 128.
                            info.bitrate = (int) (((double) size) / (sec * 125.0D) + 0.5);
                        }
                    } else {
                        int errCode = BASS.BASS_ErrorGetCode();
                        info.seconds = -3.0;
                        info.errorCode = errCode;
                    }
                } else {
                    int errCode = BASS.BASS_ErrorGetCode();
                    // A NOTAVAIL length is reported as 0 seconds rather than as a negative status,
                    // though the code is still kept in errorCode.
                    if (errCode == BASS.BASS_ERROR_NOTAVAIL) {
                        info.seconds = 0.0;
                    } else {
                        info.seconds = -2.0;
                    }
                    info.errorCode = errCode;
                }
            } else {
                info.errorCode = BASS.BASS_ErrorGetCode();
                info.seconds = -1;
            }
            // Frees the stream handle once measuring is done; BASS calls FILECLOSEPROC when a
            // user-file stream is freed.
            BASS.BASS_StreamFree(stream);
        }
        return info;
    }

    /**
     * Loads a BASS plugin by library file name and reports success as a non-zero plugin handle;
     * the error code is left for the caller to read with BASS_ErrorGetCode.
     */
    private static boolean loadPlugin(Context context, String plugin) {
        return BASS.BASS_PluginLoad(plugin, 0) != 0;
    }

    /**
     * Any failure or thrown error from BASS_Free is swallowed, and initialized is cleared
     * regardless, so the next init goes through the full setup again.
     */
    public static synchronized void free() {
        long startTime = SystemClock.elapsedRealtime();
        try {
            if (!BASS.BASS_Free()) {
                BASS.BASS_ErrorGetCode();
            }
        } catch (Throwable e) {
        }
        initialized = false;
        long delta = SystemClock.elapsedRealtime() - startTime;
    }

    /**
     * Once it has succeeded, later calls return true without touching BASS until free clears the
     * flag. On failure it returns false with initialized still false, so a caller may try again.
     */
    public static synchronized boolean init(Context context, int deviceIn, int flags, int sampleRate, boolean enableAacPlugin) {
        if (initialized) {
            return true;
        }

        // Clears any BASS state left from an earlier run before the settings below are applied and
        // BASS_Init is called.
        BASS.BASS_Free();

        // Global BASS settings applied on every fresh initialisation, ahead of BASS_Init; the
        // numeric keys are passed to BASS_SetConfig as they stand.
        BASS.BASS_SetConfig(21, 1);
        BASS.BASS_SetConfig(59, 10);
        BASS.BASS_SetConfig(BASS.BASS_CONFIG_NET_PREBUF, 40);
        BASS.BASS_SetConfig(67330, 0);
        BASS.BASS_SetConfig(60, 1);

        boolean result;
        try {
            device = deviceIn;
            result = BASS.BASS_Init(deviceIn, sampleRate, flags);
        } catch (IllegalStateException|NullPointerException e) {
            Logger.logError(e);
            return false;
        }

        int deviceInitErrorCode = 0;
        if (!result) {
            deviceInitErrorCode = BASS.BASS_ErrorGetCode();
            // Only a FORMAT error takes the recovery path; every other init error goes straight to
            // the logging below.
            if(deviceInitErrorCode == BASS.BASS_ERROR_FORMAT) {
                // Playing a short ringtone can unlock the audio output before retrying with the default device
                try {
                    String packageName = context.getPackageName();
                    Uri resourceUri = Uri.parse("android.resource://" + packageName + "/raw/one_sec");
                    Ringtone rt = RingtoneManager.getRingtone(context.getApplicationContext(), resourceUri);
                    if (rt != null) {
                        rt.play();
                    } else {
                        Logger.logError(new RuntimeException("Cannot play unlock ringtone, BASS error=" + errorName(deviceInitErrorCode)));
                    }

                    // The retry uses device -1, 44100 Hz and no flags, not the caller's deviceIn,
                    // sampleRate and flags; on success deviceInitErrorCode is reset to 0 so the
                    // check below passes.
                    result = BASS.BASS_Init(-1, 44100, 0);
                    if(!result) {
                        deviceInitErrorCode = BASS.BASS_ErrorGetCode();
                    } else {
                        deviceInitErrorCode = 0;
                    }
                } catch (Exception e) {
                    Logger.logError(new RuntimeException("Error play unlock ringtone, BASS error=" + errorName(deviceInitErrorCode), e));
                    return false;
                }
            }

            // Reached with a non-zero code when the first init failed for a non-FORMAT reason or
            // the retry failed as well.
            if(deviceInitErrorCode != 0) {
                Logger.log("BASS init flags: device=" + deviceIn + ", sampleRate=" + sampleRate);
                Logger.log("BASS init error=" + errorName(deviceInitErrorCode));
                Logger.logError(new RuntimeException("BASS Init Error"));
                return false;
            }
        }

        // Plugin loads never fail init: each error code is captured right after its own load,
        // since the next BASS call replaces the last error, and is only logged afterwards.
        int aac = 0;
        if (enableAacPlugin) {
            result = loadPlugin(context, "libbass_aac.so");
            if(!result) {
                aac = BASS.BASS_ErrorGetCode();
            }
        }

        int result_opus_plugin_error = 0;
        result = loadPlugin(context, "libbassopus.so");
        if(!result) {
            result_opus_plugin_error = BASS.BASS_ErrorGetCode();
        }

        int result_flac_plugin_error = 0;
        result = loadPlugin(context, "libbassflac.so");
        if(!result) {
            result_flac_plugin_error = BASS.BASS_ErrorGetCode();
        }

        int result_hls_plugin_error = 0;
        result = loadPlugin(context, "libbasshls.so");
        if(!result) {
            result_hls_plugin_error = BASS.BASS_ErrorGetCode();
        }

        int result_webm_plugin_error = 0;
        result = loadPlugin(context, "libbasswebm.so");
        if (!result) {
            result_webm_plugin_error = BASS.BASS_ErrorGetCode();
        }

        if(enableAacPlugin) {
            // BASS_ERROR_ALREADY means the plugin is already loaded, so it is not logged as a
            // failure; the same rule applies to each plugin below.
            if (aac != 0 && aac != BASS.BASS_ERROR_ALREADY) {
                Logger.log("AAC Error=" + errorName(aac));
            }
        }
        if (result_opus_plugin_error != 0 && result_opus_plugin_error != BASS.BASS_ERROR_ALREADY) {
            Logger.log("OPUS Error=" + errorName(result_opus_plugin_error));
        }
        if (result_flac_plugin_error != 0 && result_flac_plugin_error != BASS.BASS_ERROR_ALREADY) {
            Logger.log("FLAC Error=" + errorName(result_flac_plugin_error));
        }
        if (result_hls_plugin_error != 0 && result_hls_plugin_error != BASS.BASS_ERROR_ALREADY) {
            Logger.log("HLS Error=" + errorName(result_hls_plugin_error));
        }
        if (result_webm_plugin_error != 0 && result_webm_plugin_error != BASS.BASS_ERROR_ALREADY) {
            Logger.log("WebM Error=" + errorName(result_webm_plugin_error));
        }

        try {
            // A failure of this last setting is ignored and does not stop init from succeeding.
            BASS.BASS_SetConfig(5, 10000);
        } catch (Exception e) {
        }

        initialized = true;
        return true;
    }

    public static synchronized boolean isInitialized() {
        return initialized;
    }

    /**
     * Supplies the user-file callbacks BASS uses for streams made by createFileStreamWithFlags. If
     * the file cannot be opened, stream stays null and each callback lands in its catch block, so
     * reads return 0, seeks return false and close does nothing.
     */
    public static class BassFileProcs implements BASS.BASS_FILEPROCS {
        private final File file;
        private ShiftedFileInputStream stream;

        public BassFileProcs(File file) {
            this.file = file;

            try {
                this.stream = new ShiftedFileInputStream(file);
            } catch (FileNotFoundException e) {
            }
        }

        @Override
        public void FILECLOSEPROC(Object obj) {
            try {
                stream.close();
            } catch (Exception e) {
            }
        }

        @Override
        public long FILELENPROC(Object obj) {
            // The length comes from the File itself, not from the opened stream.
            return file.length();
        }

        /**
         * Reads up to len bytes into a fresh array and copies what was read into BASS's buffer,
         * returning the count copied. End of file (-1), a zero-byte read or an exception all
         * return 0.
         */
        @Override
        public int FILEREADPROC(ByteBuffer buf, int len, Object obj) {
            byte[] data = new byte[len];

            int length = 0;
            try {
                length = stream.read(data);
            } catch (Exception e) {
            }

            if(length <= 0){
                return 0;
            }

            buf.put(data, 0, length);
            return length;
        }

        /**
         * Moves the underlying channel to the absolute byte offset BASS asks for; returns false if
         * the channel is closed or positioning throws.
         */
        @Override
        public boolean FILESEEKPROC(long offset, Object obj) {
            try {
                if (stream.getChannel().isOpen()) {
                    stream.getChannel().position(offset);
                    return true;
                }
            } catch (Exception e) {
            }

            return false;
        }
    }

    /**
     * Result of getFileInfo; seconds carries the status values described there and errorCode the
     * BASS error, 0 when none was recorded.
     */
    public static class StreamInfo {
        public double seconds = 0;
        public int bitrate = 0;
        public int errorCode = 0;

        @Override
        @NonNull
        public String toString() {
            // errorCode is left out of the string form.
            return "{time=" + seconds + ", bitrate=" + bitrate + "}";
        }
    }
}
