/*
 * Carries one player notification: an int type code from the EVENT_ constants, an optional fixed
 * data payload, and a mutable extra object and tag. Constants are grouped by role rather than by
 * value. Several are declared after typeName, which is legal because they are compile-time static
 * finals. typeName turns the code into a readable name for toString, so logs show names instead of
 * raw numbers.
 */
package com.hv.galsarel.proto;

import androidx.annotation.NonNull;

public class PlayerEvent {

    // Control
    public static final int EVENT_PLAY = 2;
    /**
     * Codes must stay unique: typeName uses each constant as a case label, and two constants with
     * the same value would make that switch fail to compile.
     */
    public static final int EVENT_PAUSE = 3;
    public static final int EVENT_RESUME = 4;
    public static final int EVENT_ERROR = 7;
    public static final int EVENT_STOP = 1;
    public static final int EVENT_ON_START = 50;

    /**
     * Fixed at construction; unlike extra and tag, it has no setter.
     */
    public final int type;
    /**
     * Payload of any type; readers cast it themselves or use getIntData for Integer payloads.
     */
    public final Object data;

    /**
     * Set after construction through setExtra or setTag; toString prints null when they were never
     * set.
     */
    private Object extra = null;
    private String tag = null;

    /**
     * Leaves data, extra and tag null.
     */
    public PlayerEvent(int type) {
        this.type = type;
        this.data = null;
    }

    /**
     * Tag stays null; use the three-argument form or setTag to label the event.
     */
    public PlayerEvent(int type, Object data) {
        this.type = type;
        this.data = data;
    }

    /**
     * Only constructor that sets tag; the others leave it null until setTag is called.
     */
    public PlayerEvent(int type, Object data, String tag) {
        this.type = type;
        this.data = data;
        this.tag = tag;
    }

    /**
     * Every constant in this class has a case here, and an unlisted value such as 11 returns
     * "Unknown (11)". EVENT_ONREADY prints as "EVENT_ON_READY", not its field name.
     */
    private String typeName() {
        switch (type) {
            case EVENT_PLAY:
                return "EVENT_PLAY";
            case EVENT_PAUSE:
                return "EVENT_PAUSE";
            case EVENT_CAST_VOLUME:
                return "EVENT_CAST_VOLUME";
            case EVENT_RESUME:
                return "EVENT_RESUME";
            case EVENT_ERROR:
                return "EVENT_ERROR";
            case EVENT_STOP:
                return "EVENT_STOP";
            case EVENT_META_CHANGE:
                return "EVENT_META_CHANGE";
            case EVENT_CACHE_INTERSTITIAL:
                return "EVENT_CACHE_INTERSTITIAL";
            case EVENT_SHOW_BUY_DIALOG:
                return "EVENT_SHOW_BUY_DIALOG";
            case EVENT_SHOW_REVIEW:
                return "EVENT_SHOW_REVIEW";
            case EVENT_ON_START:
                return "EVENT_ON_START";
            case EVENT_FOREGROUND_SERVICE:
                return "EVENT_FOREGROUND_SERVICE";
            case EVENT_SET_SLEEP_MODE:
                return "EVENT_SET_SLEEP_MODE";
            case EVENT_CLEAR_SLEEP_MODE:
                return "EVENT_CLEAR_SLEEP_MODE";
            case EVENT_CAST_BUTTON_VISIBILITY:
                return "EVENT_CAST_BUTTON_VISIBILITY";
            case EVENT_MEDIA_ROUTER_BUTTON_VISIBILITY:
                return "EVENT_MEDIA_ROUTER_BUTTON_VISIBILITY";
            case EVENT_CAST_DISCONNECT:
                return "EVENT_CAST_DISCONNECT";
            case EVENT_MAX_TIME_UPDATE:
                return "EVENT_MAX_TIME_UPDATE";
            case EVENT_MAX_DOWNLOAD_TIME_REACHED:
                return "EVENT_MAX_DOWNLOAD_TIME_REACHED";
            case EVENT_CURRENT_STATION_DATA:
                return "EVENT_CURRENT_STATION_DATA";
            case EVENT_PLAY_DATA:
                return "EVENT_PLAY_DATA";
            case EVENT_ARTWORK:
                return "EVENT_ARTWORK";
            case EVENT_ON_AUDIO_START:
                return "EVENT_ON_AUDIO_START";
            case EVENT_NO_AF_GRANTED:
                return "EVENT_NO_AF_GRANTED";
            case EVENT_DOWNLOAD_INFO:
                return "EVENT_DOWNLOAD_INFO";
            case EVENT_SLOW_PLAY_START:
                return "EVENT_SLOW_PLAY_START";
            case EVENT_BUFF_START:
                return "EVENT_BUFF_START";
            case EVENT_PROGRESS_MAX_UPDATE:
                return "EVENT_PROGRESS_MAX_UPDATE";
            case EVENT_ARTWORK_LOGO:
                return "EVENT_ARTWORK_LOGO";
            case EVENT_BUFFERING_PROGRESS:
                return "EVENT_BUFFERING_PROGRESS";
            case EVENT_PLAYBACK_START:
                return "EVENT_PLAYBACK_START";
            case EVENT_OPEN_WEBPLAYER:
                return "EVENT_OPEN_WEBPLAYER";
            case EVENT_LOAD_FIRST_EXPLORE:
                return "EVENT_LOAD_FIRST_EXPLORE";
            case EVENT_FIRST_PLAY:
                return "EVENT_FIRST_PLAY";
            case EVENT_ONREADY:
                return "EVENT_ON_READY";
            case EVENT_CHECK_PLAY_STATION:
                return "EVENT_CHECK_PLAY_STATION";
            case EVENT_UPDATE_UI:
                return "EVENT_UPDATE_UI";
            case EVENT_BITRATE_UPDATED:
                return "EVENT_BITRATE_UPDATED";
            case EVENT_RETRY:
                return "EVENT_RETRY";
            case EVENT_PLAY_PENDING:
                return "EVENT_PLAY_PENDING";
            case EVENT_PAUSE_WAIT_TIME:
                return "EVENT_PAUSE_WAIT_TIME";
            case EVENT_SHOW_POPUP_WINDOW:
                return "EVENT_SHOW_POPUP_WINDOW";
            case EVENT_ARTWORK_SMALL:
                return "EVENT_ARTWORK_SMALL";
            case EVENT_ARTWORK_BANNER:
                return "EVENT_ARTWORK_BANNER";
            case EVENT_ARTWORK_LOGO_FULL:
                return "EVENT_ARTWORK_LOGO_FULL";
            case EVENT_ARTWORK_LOGO_SMALL:
                return "EVENT_ARTWORK_LOGO_SMALL";
            case EVENT_SPOTIFY_ADD_STATUS:
                return "EVENT_SPOTIFY_ADD_STATUS";
            case EVENT_SPOTIFY_STATUS:
                return "EVENT_SPOTIFY_STATUS";
            default:
                return "Unknown (" + type + ")";
        }
    }

    public Object getData() {
        return data;
    }

    /**
     * Returns the payload only when it is an Integer. Anything else, including null or a Long such
     * as 5L, yields defVal; for example, data "x" with defVal -1 gives -1.
     */
    public Integer getIntData(int defVal) {
        return data instanceof Integer ? (int) data : defVal;
    }

    public Object getExtra() {
        return extra;
    }

    public String getTag() {
        return tag;
    }

    public int getType() {
        return type;
    }

    /**
     * Returns this so the extra can be attached while constructing, as in new PlayerEvent(type,
     * data).setExtra(x); setTag returns nothing.
     */
    public PlayerEvent setExtra(Object extra) {
        this.extra = extra;
        return this;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }

    @NonNull
    @Override
    public String toString() {
        // Uses typeName, so the type appears as its constant name.
        return "{" +
                "type=" + typeName() +
                ", data=" + data +
                ", extra=" + extra +
                ", tag=" + tag +
                '}';
    }

    // Control
    public static final int EVENT_META_CHANGE = 5;

    // UI
    public static final int EVENT_PROGRESS_MAX_UPDATE = 6;
    public static final int EVENT_BUFF_START = 8;
    public static final int EVENT_MAX_TIME_UPDATE = 9;

    public static final int EVENT_ARTWORK = 12;
    public static final int EVENT_ARTWORK_LOGO = 31;
    public static final int EVENT_ARTWORK_LOGO_SMALL = 46;
    public static final int EVENT_ARTWORK_LOGO_FULL = 45;
    public static final int EVENT_ARTWORK_BANNER = 42;

    public static final int EVENT_CAST_BUTTON_VISIBILITY = 27;
    public static final int EVENT_CAST_VOLUME = 29;
    public static final int EVENT_CAST_DISCONNECT = 30;
    public static final int EVENT_MEDIA_ROUTER_BUTTON_VISIBILITY = 33;

    public static final int EVENT_UPDATE_UI = 34;

    public static final int EVENT_SLOW_PLAY_START = 19;

    // Service
    public static final int EVENT_FOREGROUND_SERVICE = 40;

    public static final int EVENT_SET_SLEEP_MODE = 37;

    public static final int EVENT_ONREADY = 15;

    // Buffering
    public static final int EVENT_BUFFERING_PROGRESS = 20;
    /**
     * Codes from different groups interleave, for example 13 here and 12 under UI, so declaration
     * order carries no meaning.
     */
    public static final int EVENT_MAX_DOWNLOAD_TIME_REACHED = 21;
    public static final int EVENT_CURRENT_STATION_DATA = 26;
    public static final int EVENT_PLAY_DATA = 13;
    public static final int EVENT_ON_AUDIO_START = 56;

    public static final int EVENT_NO_AF_GRANTED = 49;

    public static final int EVENT_DOWNLOAD_INFO = 100;

    public static final int EVENT_BITRATE_UPDATED = 16;

    // Network
    public static final int EVENT_RETRY = 38;

    // Extra
    public static final int EVENT_CHECK_PLAY_STATION = 32;

    public static final int EVENT_LOAD_FIRST_EXPLORE = 24;
    public static final int EVENT_PLAYBACK_START = 10;
    public static final int EVENT_OPEN_WEBPLAYER = 35;
    public static final int EVENT_FIRST_PLAY = 47;

    public static final int EVENT_SHOW_REVIEW = 43;

    public static final int EVENT_CACHE_INTERSTITIAL = 53;
    public static final int EVENT_SHOW_BUY_DIALOG = 54;
    public static final int EVENT_PAUSE_WAIT_TIME = 23;

    public static final int EVENT_SHOW_POPUP_WINDOW = 55;

    public static final int EVENT_ARTWORK_SMALL = 17;

    public static final int EVENT_SPOTIFY_STATUS = 44;
    public static final int EVENT_SPOTIFY_ADD_STATUS = 36;
    public static final int EVENT_CLEAR_SLEEP_MODE = 14;
    public static final int EVENT_PLAY_PENDING = 22;

}
