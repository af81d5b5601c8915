/*
 * Stores a raw track title and splits it into artist and title parts. parse cleans the raw text,
 * then splits on the first " - ", else on the first "-", else takes all of it as the title. The
 * getters read the parsed parts, while equality and hashing use the raw text only.
 */
package app.player3;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.playback.PlayerUtils;

public class TrackTitle {
	private final int version = 1;
	private String rawTitle;
	private ParsedTitle parsed;

	@Nullable
	public String getArtist() {
		if(parsed != null) {
			return parsed.artist;
		}
		return null;
	}

	@Nullable
	public String getTitle() {
		if(parsed != null) {
			return parsed.title;
		}
		return null;
	}

	@Nullable
	public String getRawTitle() {
		return rawTitle;
	}

	public boolean hasArtistAndTitle() {
		String artist = getArtist();
		String title = getTitle();
		return artist != null && artist.length() > 0 && title != null && title.length() > 0;
	}

	public boolean isBlank() {
		return (rawTitle == null || rawTitle.trim().length() == 0);
	}

	@Override
	public boolean equals(Object obj) {
		if(obj == null) {
			return false;
		}
		if(!TrackTitle.class.isAssignableFrom(obj.getClass())) {
			return false;
		}

		final TrackTitle other = (TrackTitle) obj;
		try {
			// A null raw title on this side throws here, and the call yields false.
			return this.getRawTitle().equals(other.getRawTitle());
		} catch(NullPointerException ex) {
			return false;
		}
	}

	@Override
	public int hashCode() {
		return rawTitle == null ? 0 : rawTitle.hashCode();
	}

	public TrackTitle parse(String rawTitle) {
		this.rawTitle = PlayerUtils.passThroughString(rawTitle);
		this.parsed = new ParsedTitle();
		try {
			// Null or empty text leaves both parts null, since parsed was just reset.
			if(this.rawTitle != null && this.rawTitle.length() > 0) {
				String[] titleParts = null;
				if(this.rawTitle.contains(" - ")) {
					// A limit of 2 keeps later dashes in the title, so Artist - Song - Mix gives
					// artist Artist and title Song - Mix.
					titleParts = this.rawTitle.split(" - ", 2);
				} else if(this.rawTitle.contains("-")) {
					// Also splits names that contain a hyphen: AC-DC becomes artist AC and title
					// DC.
					titleParts = this.rawTitle.split("-", 2);
				} else {
					parsed.title = this.rawTitle;
				}

				if(titleParts != null) {
					parsed.artist = titleParts[0].trim();
					parsed.title = titleParts[1].trim();
				}
			}
		} catch(Exception e) {
			// malformed titles keep whatever was parsed so far
		}
		return this;
	}

	@NonNull
	@Override
	public String toString() {
		return "{title=" + getRawTitle() + "}";
	}

	private static class ParsedTitle {
		public String artist = null;
		public String title = null;
	}
}
