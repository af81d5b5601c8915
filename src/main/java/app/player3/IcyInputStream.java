/*
 * Strips in-band ICY metadata from an audio stream and reports stream titles to the caller. With a
 * positive metaInterval, every metaInterval audio bytes are followed by a length byte and a
 * metadata block. read and readWithMetadata count down remaining, and readMetadata consumes the
 * block and resets the count. With no interval, Ogg streams are instead scanned for title and
 * artist comment tags in each chunk read.
 */
package app.player3;

import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Locale;

import org.mozilla.universalchardet.UniversalDetector;
import logging2.Logger;
import media.util.MimeUtils;

/**
 * Wraps ICY demuxer. All icy metadata are stripped.
 */
public class IcyInputStream extends FilterInputStream {

	// ---------------------------------------------------------------------------------------------
	// Vars

	private static final byte[][] titleTags = new byte[][]{
			{(byte) 0x54, (byte) 0x49, (byte) 0x54, (byte) 0x4C, (byte) 0x45, (byte) 0x3D}, // TITLE=
			{(byte) 0x74, (byte) 0x69, (byte) 0x74, (byte) 0x6C, (byte) 0x65, (byte) 0x3D}, // title=
			{(byte) 0x54, (byte) 0x69, (byte) 0x74, (byte) 0x6C, (byte) 0x65, (byte) 0x3D}, // Title=
	};
	/**
	 * Holds the charset name detected from the first decoded metadata block, and every later block
	 * reuses it.
	 */
	private String streamTitle;

	private boolean parseMetadata;
	protected int metaInterval;
	protected String charset;
	/**
	 * Counts the audio bytes left before the next metadata block, and starts at a full interval.
	 */
	protected int remaining;
	/**
	 * Grows to fit a block. A length byte can ask for at most 255 times 16 = 4080 bytes.
	 */
	protected byte[] buffer;

	// ---------------------------------------------------------------------------------------------
	// Base

	public static class Metadata {
		public String title;

		public boolean hasTitle() {
			return title != null;
		}
	}

	// ---------------------------------------------------------------------------------------------
	// Constructors

	public IcyInputStream(InputStream in, int metaInterval, @Nullable String mimeType) {
		this(in, metaInterval, null, mimeType);
	}

	public IcyInputStream(InputStream in, int metaInterval, String charset, @Nullable String mimeType) {
		super(in);
		this.metaInterval = metaInterval;
		this.parseMetadata = MimeUtils.isOggMimeType(mimeType);
		this.charset = charset != null ? charset : "UTF-8";
		this.remaining = metaInterval;
		this.buffer = new byte[128];
	}

	// ---------------------------------------------------------------------------------------------

	@Nullable
	private String extractField(@NonNull String fieldHeader, String content) {
		String result = null;

		// Falls back to the lower-case header, so TITLE= also finds title=, but no other mix of
		// case.
		int pos = content.indexOf(fieldHeader);
		if(pos == -1) {
			pos = content.indexOf(fieldHeader.toLowerCase(Locale.US));
		}

		if(pos > -1) {
			int startPos = pos + fieldHeader.length();
			int endPos = content.length();

			// the value ends at the first control character below '\b'
			for(int i = startPos; i < content.length(); i++) {
				if(content.charAt(i) < 8) {
					endPos = i;
					break;
				}
			}

			result = content.substring(startPos, endPos).trim();
		}

		return result;
	}

	public int indexOfBytes(byte[] source, byte[] pattern) {
		return indexOfBytes(source, 0, source.length, pattern);
	}

	private int indexOfBytes(byte[] source, int from, int to, byte[] pattern) {
		if(pattern.length == 0)
			return from;
		// Searches source[from, to) only. Returns the first match offset in source or -1; an empty
		// pattern matches at from.
		for(int i = from; i < to - pattern.length + 1; i++) {
			boolean found = true;
			for(int j = 0; j < pattern.length; j++) {
				if(source[i + j] != pattern[j]) {
					found = false;
					break;
				}
			}
			if(found) return i;
		}
		return -1;
	}

	// ---------------------------------------------------------------------------------------------
	// Methods

	@Override
	public void close() throws IOException {
		if(in != null) {
			try {
				super.close();
			} catch(ArrayIndexOutOfBoundsException e) {
				Logger.log("IcyInputStream.close[ArrayIndexOutOfBounds]: " + e);
			}
		}
	}

	protected String readMetadata() throws IOException {
		// The count is reset first, so the next interval starts even when no block text follows.
		remaining = metaInterval;

		int metaLength = in.read();
		// The length byte counts 16-byte units. A value of 0 means an empty block and -1 means end
		// of stream, and both give null. For example, a byte of 3 means 48 bytes.
		if(metaLength < 1) {
			return null;
		}

		metaLength = metaLength << 4;
		if(buffer.length < metaLength) {
			buffer = null;
			buffer = new byte[metaLength];
		}

		int read = readFully(buffer, 0, metaLength);
		for(int i = 0; i < read; i++) {
			// Zero padding ends the text, so read never exceeds what readFully returned.
			if(buffer[i] == 0) {
				read = i;
				break;
			}
		}

		try {
			if(streamTitle == null) {
				UniversalDetector metaDecoder = new UniversalDetector(null);
				metaDecoder.handleData(buffer, 0, read);
				metaDecoder.dataEnd();
				streamTitle = metaDecoder.getDetectedCharset();
			}
		} catch(Exception e) {
			// charset detection is optional
		}

		try {
			// Uses the constructor charset, UTF-8 by default, when detection gave no answer or
			// failed.
			String charset = streamTitle != null ? streamTitle : this.charset;
			return new String(buffer, 0, read, charset);
		} catch(Exception e) {
			return null;
		}
	}

	public int readWithMetadata(byte[] buffer, int offset, int length, Metadata metadata) throws IOException {
		if(metaInterval > 0) {
			// Never reads past the block boundary. For example, with remaining 100 and length
			// 4096, at most 100 bytes are read. If all 100 arrive, the block is read now and
			// remaining returns to metaInterval. If only 60 arrive, remaining becomes 40.
			int read = in.read(buffer, offset, Math.min(remaining, length));
			if(remaining == read) {
				metadata.title = readMetadata();
			} else {
				remaining -= read;
				metadata.title = null;
			}
			return read;
		} else {
			metadata.title = null;
			final int read;
			read = in.read(buffer, offset, length);
			// Only the bytes just read are scanned, so a tag that is split across two reads is
			// missed.
			if(parseMetadata && read > 0) {
				int index = -1;
				for(byte[] titleTag : titleTags) {
					index = indexOfBytes(buffer, offset, offset + read, titleTag);
					if(index > -1) {
						break;
					}
				}
				if(index > -1) {
					// Decoded with the platform default charset, and extractField ends each value
					// at the first character below 8.
					String value = new String(buffer, offset, read);
					String title = extractField("TITLE=", value);
					String artist = extractField("ARTIST=", value);
					if(!TextUtils.isEmpty(artist)) {
						title = artist + " - " + title;
					} else if(TextUtils.isEmpty(title)) {
						title = null;
					}
					if(title != null) {
						// Wrapped in the StreamTitle='...'; form of ICY blocks, so callers get one
						// format in both modes.
						metadata.title = "StreamTitle='" + title + "';";
					} else {
						metadata.title = null;
					}
				}
			}
			return read;
		}
	}

	protected final int readFully(byte[] buffer, int offset, int length) throws IOException {
		int totalRead = 0, numRead;

		// One read may return fewer bytes than asked, so the loop repeats, and only end of stream
		// stops it early.
		while(length > 0) {
			numRead = in.read(buffer, offset + totalRead, length);

			if(numRead == -1) {
				break;
			}

			totalRead += numRead;
			length -= numRead;
		}

		return totalRead;
	}

	@Override
	public int read() throws IOException {
		int result = super.read();
		// Single-byte reads count toward the interval too, and the block text read here is
		// discarded.
		if(metaInterval > 0 && --remaining == 0) {
			readMetadata();
		}
		return result;
	}
}
