/*
 * Stand-in for the BASS audio library (com.un4seen.bass.BASS, a native library and the sound
 * device), which can't be had here. Only the members the app calls. It "plays" by keeping state:
 * channel handles, a position that advances with time while a channel plays (counted as 44.1 kHz
 * 16-bit stereo), attributes, effects and syncs. A URL stream is really fetched with
 * HttpURLConnection: its HTTP/ICY headers become the channel's tags, ICY titles in the body become
 * BASS_TAG_META and fire BASS_SYNC_META, the end of the download fires BASS_SYNC_DOWNLOAD and
 * BASS_SYNC_END. No sound is made.
 */
package com.un4seen.bass;

import android.content.res.AssetManager;

import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Nothing decodes audio. Positions, lengths and states come from the wall clock and from file
 * sizes, so timings differ from real BASS wherever data is not 128 kbit/s. BASS_SYNC_STALL never
 * fires, and neither does BASS_SYNC_END when a file stream plays to its end.
 */
public class BASS {
    public static final int BASS_ERROR_HANDLE = 5;
    public static final int BASS_ERROR_FILEOPEN = 2;
    public static final int BASS_ERROR_FORMAT = 6;
    public static final int BASS_ERROR_INIT = 8;
    public static final int BASS_ERROR_ALREADY = 14;
    public static final int BASS_ERROR_NOPLAY = 24;
    public static final int BASS_ERROR_NOTAVAIL = 37;
    public static final int BASS_ERROR_TIMEOUT = 40;
    public static final int BASS_ERROR_FILEFORM = 41;

    public static final int BASS_CONFIG_NET_TIMEOUT = 11;
    public static final int BASS_CONFIG_NET_BUFFER = 12;
    public static final int BASS_CONFIG_NET_PREBUF = 15;
    public static final int BASS_CONFIG_NET_AGENT = 16;
    public static final int BASS_CONFIG_VERIFY = 23;
    public static final int BASS_CONFIG_NET_READTIMEOUT = 37;
    public static final int BASS_CONFIG_ASYNCFILE_BUFFER = 45;
    public static final int BASS_CONFIG_DEV_NONSTOP = 50;
    public static final int BASS_CONFIG_VERIFY_NET = 52;

    public static final int BASS_STREAM_AUTOFREE = 0x40000;
    public static final int BASS_STREAM_BLOCK = 0x100000;
    public static final int BASS_STREAM_STATUS = 0x800000;
    public static final int STREAMPROC_DEVICE = -2;

    public static final int BASS_POS_BYTE = 0;
    public static final int BASS_FILEPOS_CURRENT = 0;
    public static final int BASS_FILEPOS_END = 2;
    public static final int BASS_FILEPOS_CONNECTED = 4;
    public static final int BASS_FILEPOS_SIZE = 8;
    public static final int BASS_FILEPOS_BUFFERING = 9;

    public static final int BASS_ACTIVE_STOPPED = 0;
    public static final int BASS_ACTIVE_PLAYING = 1;
    public static final int BASS_ACTIVE_STALLED = 2;
    public static final int BASS_ACTIVE_PAUSED = 3;

    public static final int BASS_SYNC_END = 2;
    public static final int BASS_SYNC_META = 4;
    public static final int BASS_SYNC_STALL = 6;
    public static final int BASS_SYNC_DOWNLOAD = 7;
    public static final int BASS_SYNC_OGG_CHANGE = 12;

    public static final int BASS_TAG_OGG = 2;
    public static final int BASS_TAG_HTTP = 3;
    public static final int BASS_TAG_ICY = 4;
    public static final int BASS_TAG_META = 5;

    public static final int BASS_ATTRIB_VOL = 2;
    public static final int BASS_SLIDE_LOG = 0x1000000;
    public static final int BASS_FX_VOLUME = 9;

    /** Decoded bytes per second that positions are counted in. */
    private static final double BYTES_PER_SECOND = 44100 * 4;

    public interface SYNCPROC {
        void SYNCPROC(int handle, int channel, int data, Object user);
    }

    public interface DOWNLOADPROC {
        void DOWNLOADPROC(ByteBuffer buffer, int length, Object user);
    }

    public interface BASS_FILEPROCS {
        void FILECLOSEPROC(Object user);

        long FILELENPROC(Object user);

        int FILEREADPROC(ByteBuffer buffer, int length, Object user);

        boolean FILESEEKPROC(long offset, Object user);
    }

    public static class BASS_FX_VOLUME_PARAM {
        public float fTarget;
        public float fCurrent;
        public float fTime;
        public int lCurve;
    }

    public static class Asset {
        public AssetManager manager;
        public String file;

        public Asset(AssetManager manager, String file) {
            this.manager = manager;
            this.file = file;
        }
    }

    private static class Sync {
        final int channel, type;
        final SYNCPROC proc;
        final Object user;

        Sync(int channel, int type, SYNCPROC proc, Object user) {
            this.channel = channel;
            this.type = type;
            this.proc = proc;
            this.user = user;
        }
    }

    private static class Channel {
        volatile int state = BASS_ACTIVE_STOPPED;
        long startedAt;
        double playedSeconds;
        double lengthSeconds = -1;
        // File streams read through the app's procs, whose file may still be growing
        BASS_FILEPROCS procs;
        Object user;
        final Map<Integer, Float> attributes = new ConcurrentHashMap<>();
        final Map<Integer, Object> tags = new ConcurrentHashMap<>();
        // URL streams
        volatile HttpURLConnection connection;
        volatile boolean connected, downloadDone;
        volatile long downloaded, contentLength = -1;

        double position() {
            return playedSeconds + (state == BASS_ACTIVE_PLAYING ? (System.currentTimeMillis() - startedAt) / 1000.0 : 0);
        }
    }

    private static final Map<Integer, Channel> channels = new ConcurrentHashMap<>();
    private static final Map<Integer, Sync> syncs = new ConcurrentHashMap<>();
    private static final Map<Integer, Object> effects = new ConcurrentHashMap<>();
    private static final Map<Integer, Object> config = new ConcurrentHashMap<>();
    private static final ThreadLocal<Integer> error = ThreadLocal.withInitial(() -> 0);
    private static int nextHandle = 1;
    private static boolean initialized;
    private static float volume = 1f;

    private static synchronized int newHandle() {
        return nextHandle++;
    }

    private static boolean fail(int code) {
        error.set(code);
        return false;
    }

    private static boolean ok() {
        error.set(0);
        return true;
    }

    private static Channel channel(int handle) {
        Channel c = channels.get(handle);
        if (c == null) fail(BASS_ERROR_HANDLE);
        return c;
    }

    public static int BASS_ErrorGetCode() {
        return error.get();
    }

    /**
     * The device, frequency and flags are ignored, and no output device is opened.
     */
    public static synchronized boolean BASS_Init(int device, int freq, int flags) {
        if (initialized) return fail(BASS_ERROR_ALREADY);
        initialized = true;
        return ok();
    }

    public static synchronized boolean BASS_Free() {
        if (!initialized) return fail(BASS_ERROR_INIT);
        for (Integer handle : new ArrayList<>(channels.keySet())) BASS_StreamFree(handle);
        initialized = false;
        return ok();
    }

    public static boolean BASS_Stop() {
        for (Channel c : channels.values()) {
            if (c.state == BASS_ACTIVE_PLAYING) pause(c);
        }
        return ok();
    }

    /**
     * The volume is stored but never read, so it changes nothing.
     */
    public static boolean BASS_SetVolume(float value) {
        volume = value;
        return ok();
    }

    /**
     * No plugin is loaded: any file name, even a missing one, gets a fresh nonzero handle, where
     * BASS returns 0 for a file it cannot load.
     */
    public static int BASS_PluginLoad(String file, int flags) {
        ok();
        return newHandle();
    }

    public static boolean BASS_SetConfig(int option, int value) {
        config.put(option, value);
        return ok();
    }

    public static boolean BASS_SetConfigPtr(int option, Object value) {
        if (value != null) config.put(option, value);
        return ok();
    }

    private static int configInt(int option, int defaultValue) {
        Object value = config.get(option);
        return value instanceof Integer ? (Integer) value : defaultValue;
    }

    private static int addChannel(Channel c) {
        if (!initialized) {
            fail(BASS_ERROR_INIT);
            return 0;
        }
        int handle = newHandle();
        channels.put(handle, c);
        ok();
        return handle;
    }

    public static int BASS_StreamCreate(int freq, int chans, int flags, int proc, Object user) {
        return addChannel(new Channel());
    }

    /**
     * Offset, length and flags are ignored and the content is never read, so a non-audio file
     * opens too. The length is the size divided by 16000 whatever the real bitrate: 160000 bytes
     * gives 10 s.
     */
    public static int BASS_StreamCreateFile(String file, long offset, long length, int flags) {
        java.io.File f = new java.io.File(file);
        if (!f.isFile()) {
            fail(BASS_ERROR_FILEOPEN);
            return 0;
        }
        Channel c = new Channel();
        c.lengthSeconds = f.length() / 16000.0;
        return addChannel(c);
    }

    public static int BASS_StreamCreateFile(Asset asset, long offset, long length, int flags) {
        Channel c = new Channel();
        try (InputStream in = asset.manager.open(asset.file)) {
            c.lengthSeconds = in.available() / 16000.0;
        } catch (Exception e) {
            fail(BASS_ERROR_FILEOPEN);
            return 0;
        }
        return addChannel(c);
    }

    /** The length of a file stream is estimated at 128 kbit/s. */
    public static int BASS_StreamCreateFileUser(int system, int flags, BASS_FILEPROCS procs, Object user) {
        long length = procs.FILELENPROC(user);
        if (length <= 0) {
            fail(BASS_ERROR_FILEFORM);
            return 0;
        }
        Channel c = new Channel();
        c.lengthSeconds = length / 16000.0;
        c.procs = procs;
        c.user = user;
        return addChannel(c);
    }

    /** Connects before it returns, as BASS does with BASS_STREAM_BLOCK; the body is read on a thread. */
    public static int BASS_StreamCreateURL(String url, int offset, int flags, DOWNLOADPROC proc, Object user) {
        if (!initialized) {
            fail(BASS_ERROR_INIT);
            return 0;
        }
        Channel c = new Channel();
        HttpURLConnection connection;
        try {
            connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setConnectTimeout(configInt(BASS_CONFIG_NET_TIMEOUT, 5000));
            connection.setReadTimeout(configInt(BASS_CONFIG_NET_READTIMEOUT, 0));
            connection.setRequestProperty("Icy-MetaData", "1");
            Object agent = config.get(BASS_CONFIG_NET_AGENT);
            if (agent != null) connection.setRequestProperty("User-Agent", agent.toString());
            if (connection.getResponseCode() != 200) {
                connection.disconnect();
                fail(BASS_ERROR_FILEOPEN);
                return 0;
            }
        } catch (java.net.SocketTimeoutException e) {
            fail(BASS_ERROR_TIMEOUT);
            return 0;
        } catch (Exception e) {
            fail(BASS_ERROR_FILEOPEN);
            return 0;
        }
        List<String> http = new ArrayList<>();
        List<String> icy = new ArrayList<>();
        http.add(connection.getHeaderField(0));
        for (int i = 1; connection.getHeaderFieldKey(i) != null; i++) {
            String line = connection.getHeaderFieldKey(i) + ": " + connection.getHeaderField(i);
            http.add(line);
            if (connection.getHeaderFieldKey(i).toLowerCase().startsWith("icy-")) icy.add(line);
        }
        c.tags.put(BASS_TAG_HTTP, http.toArray(new String[0]));
        c.tags.put(BASS_TAG_ICY, icy.toArray(new String[0]));
        c.contentLength = connection.getContentLengthLong();
        c.connection = connection;
        c.connected = true;
        int handle = newHandle();
        channels.put(handle, c);
        Thread reader = new Thread(() -> download(handle, c, proc, user), "BASS stand-in download");
        reader.setDaemon(true);
        reader.start();
        ok();
        return handle;
    }

    /** Reads the body, taking the ICY titles out of it, until the server or BASS_StreamFree ends it. */
    private static void download(int handle, Channel c, DOWNLOADPROC proc, Object user) {
        HttpURLConnection connection = c.connection;
        String metaInt = connection.getHeaderField("icy-metaint");
        int interval = metaInt != null ? Integer.parseInt(metaInt.trim()) : 0;
        try (InputStream in = connection.getInputStream()) {
            byte[] buffer = new byte[4096];
            int untilMeta = interval;
            while (channels.get(handle) == c) {
                int want = interval > 0 ? Math.min(buffer.length, untilMeta) : buffer.length;
                int n = in.read(buffer, 0, want);
                if (n < 0) break;
                c.downloaded += n;
                if (proc != null) proc.DOWNLOADPROC(ByteBuffer.wrap(buffer, 0, n), n, user);
                if (interval > 0 && (untilMeta -= n) == 0) {
                    int length = in.read() * 16;
                    byte[] meta = in.readNBytes(Math.max(length, 0));
                    untilMeta = interval;
                    String text = new String(meta, StandardCharsets.UTF_8).trim();
                    if (!text.isEmpty() && !text.equals(c.tags.get(BASS_TAG_META))) {
                        c.tags.put(BASS_TAG_META, text);
                        fire(handle, BASS_SYNC_META);
                    }
                }
            }
        } catch (Exception ignored) {
            // freed or disconnected
        }
        if (channels.get(handle) == c) {
            c.downloadDone = true;
            fire(handle, BASS_SYNC_DOWNLOAD);
            fire(handle, BASS_SYNC_END);
        }
    }

    private static void fire(int handle, int type) {
        for (Map.Entry<Integer, Sync> e : syncs.entrySet()) {
            Sync s = e.getValue();
            if (s.channel == handle && s.type == type) s.proc.SYNCPROC(e.getKey(), handle, 0, s.user);
        }
    }

    public static boolean BASS_StreamFree(int handle) {
        Channel c = channels.remove(handle);
        if (c == null) return fail(BASS_ERROR_HANDLE);
        c.state = BASS_ACTIVE_STOPPED;
        HttpURLConnection connection = c.connection;
        if (connection != null) connection.disconnect();
        syncs.values().removeIf(s -> s.channel == handle);
        return ok();
    }

    public static boolean BASS_ChannelPlay(int handle, boolean restart) {
        Channel c = channel(handle);
        if (c == null) return false;
        if (restart) c.playedSeconds = 0;
        if (c.state != BASS_ACTIVE_PLAYING) {
            c.startedAt = System.currentTimeMillis();
            c.state = BASS_ACTIVE_PLAYING;
        }
        return ok();
    }

    private static void pause(Channel c) {
        c.playedSeconds = c.position();
        c.state = BASS_ACTIVE_PAUSED;
    }

    public static boolean BASS_ChannelPause(int handle) {
        Channel c = channel(handle);
        if (c == null) return false;
        if (c.state != BASS_ACTIVE_PLAYING) return fail(BASS_ERROR_NOPLAY);
        pause(c);
        return ok();
    }

    /**
     * Reports STOPPED once the clock-based position reaches the estimated length, yet the
     * channel's state stays PLAYING, so its position keeps growing past the end. For streams read
     * through procs, the length is asked for again on each call, so a growing file extends
     * playback.
     */
    public static int BASS_ChannelIsActive(int handle) {
        Channel c = channel(handle);
        if (c == null) return BASS_ACTIVE_STOPPED;
        ok();
        if (c.procs != null) c.lengthSeconds = c.procs.FILELENPROC(c.user) / 16000.0;
        if (c.lengthSeconds >= 0 && c.state == BASS_ACTIVE_PLAYING && c.position() >= c.lengthSeconds) {
            return BASS_ACTIVE_STOPPED;
        }
        return c.state;
    }

    public static long BASS_ChannelGetLength(int handle, int mode) {
        Channel c = channel(handle);
        if (c == null) return -1;
        if (c.lengthSeconds < 0) {
            fail(BASS_ERROR_NOTAVAIL);
            return -1;
        }
        ok();
        return (long) (c.lengthSeconds * BYTES_PER_SECOND);
    }

    /**
     * The position comes from elapsed wall-clock time, not decoded data. A channel paused at 2 s
     * and then played for 1.5 s reports 3.5 × 176400 = 617400 bytes.
     */
    public static long BASS_ChannelGetPosition(int handle, int mode) {
        Channel c = channel(handle);
        if (c == null) return -1;
        ok();
        return (long) (c.position() * BYTES_PER_SECOND);
    }

    public static boolean BASS_ChannelSetPosition(int handle, long pos, int mode) {
        Channel c = channel(handle);
        if (c == null) return false;
        c.playedSeconds = pos / BYTES_PER_SECOND;
        c.startedAt = System.currentTimeMillis();
        return ok();
    }

    public static double BASS_ChannelBytes2Seconds(int handle, long pos) {
        if (channel(handle) == null) return -1;
        ok();
        return pos / BYTES_PER_SECOND;
    }

    public static long BASS_ChannelSeconds2Bytes(int handle, double pos) {
        if (channel(handle) == null) return -1;
        ok();
        return (long) (pos * BYTES_PER_SECOND);
    }

    public static long BASS_StreamGetFilePosition(int handle, int mode) {
        Channel c = channel(handle);
        if (c == null) return -1;
        ok();
        switch (mode) {
            case BASS_FILEPOS_CONNECTED:
                return c.connected && !c.downloadDone ? 1 : 0;
            // Gives 100 as soon as one byte has arrived, or for any non-URL stream, rather than
            // the buffer-fill percentage BASS reports.
            case BASS_FILEPOS_BUFFERING:
                return c.downloaded > 0 || c.connection == null ? 100 : 0;
            case BASS_FILEPOS_END:
            case BASS_FILEPOS_SIZE:
                if (c.connection == null) return (long) (Math.max(c.lengthSeconds, 0) * 16000);
                if (c.contentLength >= 0) return c.contentLength;
                if (mode == BASS_FILEPOS_END) return c.downloaded;
                fail(BASS_ERROR_NOTAVAIL);
                return -1;
            default:
                return c.downloaded;
        }
    }

    public static Object BASS_ChannelGetTags(int handle, int tags) {
        Channel c = channel(handle);
        if (c == null) return null;
        Object value = c.tags.get(tags);
        if (value == null) fail(BASS_ERROR_NOTAVAIL);
        else ok();
        return value;
    }

    /**
     * The param is ignored. Syncs fire only from the download thread, with data always 0, so a
     * BASS_SYNC_END set on a file stream never fires.
     */
    public static int BASS_ChannelSetSync(int handle, int type, long param, SYNCPROC proc, Object user) {
        if (channel(handle) == null) return 0;
        int sync = newHandle();
        syncs.put(sync, new Sync(handle, type & 0xffffff, proc, user));
        ok();
        return sync;
    }

    public static boolean BASS_ChannelRemoveSync(int handle, int sync) {
        return syncs.remove(sync) != null ? ok() : fail(BASS_ERROR_HANDLE);
    }

    public static boolean BASS_ChannelSetAttribute(int handle, int attrib, float value) {
        Channel c = channel(handle);
        if (c == null) return false;
        c.attributes.put(attrib & 0xffffff, value);
        return ok();
    }

    /**
     * The type and priority are ignored and nothing touches the sound; the handle only holds what
     * BASS_FXSetParameters gives it.
     */
    public static int BASS_ChannelSetFX(int handle, int type, int priority) {
        if (channel(handle) == null) return 0;
        int fx = newHandle();
        effects.put(fx, new Object());
        ok();
        return fx;
    }

    public static boolean BASS_ChannelRemoveFX(int handle, int fx) {
        return effects.remove(fx) != null ? ok() : fail(BASS_ERROR_HANDLE);
    }

    public static boolean BASS_FXSetParameters(int fx, Object params) {
        if (!effects.containsKey(fx)) return fail(BASS_ERROR_HANDLE);
        effects.put(fx, params);
        return ok();
    }

    /** Copies the parameters last set on the effect into params. */
    public static boolean BASS_FXGetParameters(int fx, Object params) {
        Object stored = effects.get(fx);
        if (stored == null) return fail(BASS_ERROR_HANDLE);
        if (stored.getClass() == params.getClass()) {
            try {
                for (Field f : params.getClass().getFields()) f.set(params, f.get(stored));
            } catch (IllegalAccessException e) {
                return fail(BASS_ERROR_NOTAVAIL);
            }
        }
        return ok();
    }
}
