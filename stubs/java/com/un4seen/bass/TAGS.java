/*
 * Stand-in for the TAGS add-on of BASS (com.un4seen.bass.TAGS, a native library), which can't be
 * had here. TAGS_Read formats a channel's tags; the stand-in answers the %TITL and %ARTI fields
 * from the channel's ICY title ("Artist - Title"), and an empty string otherwise, as TAGS does
 * when a field is missing.
 */
package com.un4seen.bass;

public class TAGS {
    public static String TAGS_Read(int handle, String fmt) {
        Object meta = BASS.BASS_ChannelGetTags(handle, BASS.BASS_TAG_META);
        if (!(meta instanceof String)) return "";
        String text = (String) meta;
        int start = text.indexOf("StreamTitle='");
        if (start < 0) return "";
        int end = text.indexOf("';", start);
        String title = text.substring(start + 13, end < 0 ? text.length() : end);
        int dash = title.indexOf(" - ");
        if ("%ARTI".equals(fmt)) return dash < 0 ? "" : title.substring(0, dash);
        if ("%TITL".equals(fmt)) return dash < 0 ? title : title.substring(dash + 3);
        return "";
    }
}
