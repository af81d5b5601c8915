/*
 * Turns a raw metadata buffer into an ExoPlayer Metadata holding one IcyInfo. decodeText converts
 * the bytes to text, trying utf8Decoder first and then fallbackDecoder, and rewinds the buffer so
 * that b can then copy every byte as the raw payload. The text is scanned for key='value'; pairs,
 * and the streamtitle and streamurl entries become the IcyInfo's title and URL.
 */
package app.metadata;

import androidx.annotation.Nullable;

import com.google.android.exoplayer2.metadata.Metadata;
import com.google.android.exoplayer2.metadata.icy.IcyInfo;

import java.nio.ByteBuffer;
import java.nio.charset.CharacterCodingException;
import java.nio.charset.CharsetDecoder;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import l8.d_2;
import l8.f_2;

import pa.c_2;
import pa.e_2;

public final class IcyMetadataDecoder extends f_2 {
    private static final Pattern STREAM_INFO_PATTERN =
            Pattern.compile("(.+?)='(.*?)';", Pattern.DOTALL);

    private final CharsetDecoder utf8Decoder;
    private final CharsetDecoder fallbackDecoder;

    public IcyMetadataDecoder() {
        utf8Decoder = e_2.c.newDecoder();
        fallbackDecoder = e_2.b.newDecoder();
    }

    @Nullable
    private String decodeText(ByteBuffer bytes) {
        try {
            return utf8Decoder.decode(bytes).toString();
        } catch (CharacterCodingException ex) {
            // Not valid UTF-8: retry from the start with the fallback decoder.
            utf8Decoder.reset();
            bytes.rewind();
            try {
                return fallbackDecoder.decode(bytes).toString();
            } catch (CharacterCodingException e) {
                return null;
            } finally {
                fallbackDecoder.reset();
                bytes.rewind();
            }
        } finally {
            utf8Decoder.reset();
            bytes.rewind();
        }
    }

    @Override
    protected Metadata b(d_2 inputBuffer, ByteBuffer buffer) {
        String nullTerminatedRawMetadata = decodeText(buffer);
        // Runs after decodeText, whose rewind puts the position back at 0, so all limit() bytes
        // are copied.
        byte[] icyInfoBytes = new byte[buffer.limit()];
        buffer.get(icyInfoBytes);

        if (nullTerminatedRawMetadata == null) {
            // Text that can't be decoded still yields an IcyInfo carrying the raw bytes, with no
            // title or URL.
            return new Metadata(new IcyInfo(icyInfoBytes, null, null));
        }

        Matcher matcher = STREAM_INFO_PATTERN.matcher(nullTerminatedRawMetadata);
        int index = 0;
        String streamTitle = null;
        String streamUrl = null;
        // Each search resumes at the end of the previous match, and a lazy group ends each value
        // at the first "';". For example, "StreamTitle='A - B';StreamUrl='x';" gives two pairs.
        // Keys other than the two handled here are ignored, and a repeated key keeps its last
        // value.
        while (matcher.find(index)) {
            String key = matcher.group(1);
            String value = matcher.group(2);

            if (key != null) {
                String safeKey = c_2.e(key);
                switch (safeKey) {
                    case "streamtitle":
                        streamTitle = value;
                        break;
                    case "streamurl":
                        streamUrl = value;
                        break;
                    default:
                        break;
                }
            }

            index = matcher.end();
        }
        return new Metadata(new IcyInfo(icyInfoBytes, streamTitle, streamUrl));
    }

}
