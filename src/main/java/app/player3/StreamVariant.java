/*
 * Describes one playable stream URL with an optional label URL, an HLS flag, a bandwidth and
 * codecs, ordered by bandwidth.
 */
package app.player3;

import androidx.annotation.NonNull;

import java.util.List;

import org.jetbrains.annotations.NotNull;

public class StreamVariant implements Comparable<StreamVariant> {

	public String url;
	public String labelUrl;
	public boolean isHls = false;
	public int bandwidth = 0;
	public List<String> codecs;

	public StreamVariant(String url, String label_url) {
		this.url = url;
		this.labelUrl = label_url;
	}

	public StreamVariant(String url, String label_url, boolean isHls) {
		this.url = url;
		this.labelUrl = label_url;
		this.isHls = isHls;
	}

	@Override
	public int compareTo(@NotNull StreamVariant o) {
		// Sorts ascending, so a variant of 64000 comes before one of 128000. Bandwidth stays 0
		// unless a caller sets it.
		return Integer.compare(this.bandwidth, o.bandwidth);
	}

	@NonNull
	@Override
	public String toString() {
		return "{url=" + url + ", label_url=" + labelUrl + ", isHLS=" + isHls + ", bandwidth=" + bandwidth + ", codecs=" + codecs + "}";
	}
}
