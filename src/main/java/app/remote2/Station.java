/*
 * Describes one station as received from the API: display names, links, image URLs, a list of
 * streams, and nested option blocks for web, browser, ads, preroll, colors, review, experiments
 * and promo. The nested classes are plain field holders, and most have a toString for logging. The
 * two stream helpers either pick one stream by a preferred label or order the whole list with that
 * entry first. This lets a caller try the preferred entry and then fall back to the rest in server
 * order.
 */
package app.remote2;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.gson.annotations.SerializedName;
import com.hv.galsarel.data.api.proto.ApiResponseBody;

import java.util.ArrayList;
import java.util.List;

import app.ads.PopupWindowConfig;
import app.cover.StringUtils;

public class Station extends ApiResponseBody {
	public String parentId;
	public String name;
	public String subname;
	public String description;
	public String short_name;
	public String uri;
	public String url;
	public String label;
	public ImageUrls images;
	public boolean hq_available;
	public List<StreamEntry> streams;
	public WebConfig web;
	public WebPlayerConfig webplayer;
	public BrowserConfig browser;
	public AdConfig ad;
	public PrerollConfig preroll;
	public BuyConfig buy;
	public AdsConfig ads;
	public ColorsConfig colors;
	public ExperimentsConfig experiments;
	public Long timestamp;
	public RemoteConfig.DownloaderConfig downloader;
	public RefreshConfig refresh_config;
	public ReviewConfig review;
	public Adverts adverts;
	public PromoConfig promo;
	public int tags = 0;
	public int covers = 0;

	/**
	 * Returns the first stream whose label matches according to StringUtils.equalsNullSafe, or
	 * null when none matches; there is no fallback in that case. A null label returns the first
	 * stream instead. If streams is null or empty, the result is null. Example: for streams [hq,
	 * lq], "lq" gives lq, "mid" gives null and null gives hq.
	 */
	@Nullable
	public StreamEntry getStreamByLabel(String label) {
		if (label != null && streams != null) {
			for (StreamEntry it : streams) {
				if (StringUtils.equalsNullSafe(label, it.label)) {
					return it;
				}
			}
			return null;
		} else if (streams != null && streams.size() > 0) {
			return streams.get(0);
		} else {
			return null;
		}
	}

	/**
	 * Builds a new list with the first stream matching the label at the front, followed by every
	 * other stream in its original order. A null or unmatched label keeps the original order.
	 * Example: [a, b, c] with b's label gives [b, a, c]. A null or empty streams list yields an
	 * empty list, never null.
	 */
	@NonNull
	public List<StreamEntry> getStreamsOrderedByLabel(String label) {
		List<StreamEntry> ordered = new ArrayList<>();
		if (streams != null && streams.size() > 0) {
			if (label != null) {
				for (StreamEntry it : streams) {
					if (StringUtils.equalsNullSafe(label, it.label)) {
						ordered.add(it);
						break;
					}
				}
			}

			for (StreamEntry it : streams) {
				// contains uses the equals that StreamEntry inherits, which compares references.
				// Only the entry already moved to the front is skipped, and a reference listed
				// twice appears once.
				if (!ordered.contains(it)) {
					ordered.add(it);
				}
			}
		}
		return ordered;
	}

	@NonNull
	@Override
	public String toString() {
		// Wraps the inherited text in another pair of braces and lists only some of the fields;
		// descriptions, links, images and several config blocks are left out.
		return "{" +
			super.toString() + ", " +
			"name=" + name + ", " +
			"short_name=" + short_name + ", " +
			"uri=" + uri + ", " +
			"hq_available=" + hq_available + ", " +
			"streams=" + streams + ", " +
			"ads=" + ads + ", " +
			"browser=" + browser + ", " +
			"webplayer=" + webplayer + ", " +
			"colors=" + colors + ", " +
			"preroll=" + preroll + ", " +
			"timestamp=" + timestamp + ", " +
			"downloader=" + downloader + ", " +
			"adverts=" + adverts + ", " +
			"ads=" + ads + "}";
	}

	/**
	 * Four optional strings bound to JSON keys of the same names; any of them may be null.
	 */
	public static class BuyConfig {
		@SerializedName("title")
		public @Nullable
		String title;

		@SerializedName("message")
		public @Nullable
		String message;

		@SerializedName("buy_button")
		public @Nullable
		String buy_button;

		@SerializedName("close_button")
		public @Nullable
		String close_button;
	}

	/**
	 * toString prints only the audio part; the popup config does not appear in it.
	 */
	public static class PrerollConfig {
		public AudioConfig audio;
		public PopupWindowConfig popup;

		@NonNull
		@Override
		public String toString() {
			return "{" +
				"audio=" + audio +
				"}";
		}

		public static class AudioConfig {
			public String url;
			public String title;

			@NonNull
			@Override
			public String toString() {
				return "{" +
					"url=" + url + ", " +
					"title=" + title +
					"}";
			}
		}
	}

	public static class WebPlayerConfig {
		public String url;

		public WebPlayerConfig() {
		}

		@NonNull
		@Override
		public String toString() {
			return "{" +
				"url:" + url +
				"}";
		}
	}

	public static class BrowserConfig {
		public String url;
		public String user_agent;
		public boolean autoload;

		@NonNull
		@Override
		public String toString() {
			return "{" +
				"browser.url=" + url + ", " +
				"user_agent=" + user_agent + ", " +
				"browser.autoload=" + autoload +
				"}";
		}
	}

	public static class WebConfig {
		public String slug;
		public String url;

		@NonNull
		@Override
		public String toString() {
			return "{" +
				"slug:" + slug + ", " +
				"url:" + url +
				"}";
		}
	}

	public static class AdsConfig {
		public boolean banner;
		public boolean interstitial;

		@NonNull
		@Override
		public String toString() {
			return "{" +
				"ads.banner=" + banner + ", " +
				"ads.interstitial=" + interstitial +
				"}";
		}
	}

	public static class ColorsConfig {
		public String title;
		public String background;

		@NonNull
		@Override
		public String toString() {
			return "{" +
				"title=" + title + ", " +
				"background=" + background +
				"}";
		}
	}

	public static class ReviewConfig {
		public Boolean show;
		public Boolean enable;
		/**
		 * type starts at 0, so it reads 0 rather than null unless a value is assigned. The other
		 * review fields stay null when unset.
		 */
		public Integer type = 0;
		public Integer low_rate_window;

		@NonNull
		@Override
		public String toString() {
			return "{" +
				"show=" + show + ", " +
				"enable=" + enable + ", " +
				"type=" + type + ", " +
				"low_rate_window=" + low_rate_window +
				"}";
		}
	}

	/**
	 * Values read from JSON keys that match each field name. They are boxed types, so a missing
	 * key stays null and can be told apart from 0.
	 */
	public static class ExperimentsConfig {
		@SerializedName("stop_after_time")
		public Long stop_after_time;

		@SerializedName("stop_in_bg")
		public Integer stop_in_bg;

		@SerializedName("player_wakelock")
		public Integer player_wakelock;

		@SerializedName("keep_audiomix")
		public Integer keep_audiomix;

		@SerializedName("transient_delay")
		public Integer transient_delay;

		@SerializedName("bass_stop_hard")
		public Integer bass_stop_hard;

		@SerializedName("stop_async")
		public Integer stop_async;

		@SerializedName("bt_autostart")
		public Integer bt_autostart;

		@SerializedName("always_fg")
		public Integer always_fg;

		@SerializedName("stop_on_shutdown")
		public Integer stop_on_shutdown;

		@SerializedName("double_meta_update")
		public Integer double_meta_update;

		@NonNull
		@Override
		public String toString() {
			return "Experiments{" +
				"stop_after_time=" + stop_after_time +
				", stop_in_bg=" + stop_in_bg +
				", player_wakelock=" + player_wakelock +
				", keep_audiomix=" + keep_audiomix +
				", transient_delay=" + transient_delay +
				", bass_stop_hard=" + bass_stop_hard +
				", stop_async=" + stop_async +
				", bt_autostart =" + bt_autostart +
				", always_fg =" + always_fg +
				", stop_on_shutdown =" + stop_on_shutdown +
				", double_meta_update =" + double_meta_update +
				'}';
		}
	}

	public static class StreamEntry {
		public String label;
		public String bitrate;
		public String format;
		public List<StreamItem> items;

		@NonNull
		@Override
		public String toString() {
			return "{" +
				"label=" + label + ", " +
				"bitrate=" + bitrate + ", " +
				"format=" + format + ", " +
				"items=" + items +
				"}";
		}
	}

	public static class StreamItem {
		public Long id;
		public String url;
		public String label_url;
		public Integer rate;
		public String type;

		public StreamItem() {
		}

		/**
		 * The three type checks compare against the exact, case-sensitive strings hls, playlist
		 * and stream. A null or other type makes all three false, and at most one can be true.
		 */
		public boolean isHLS() {
			return type != null && type.equals("hls");
		}

		public boolean isPlaylist() {
			return type != null && type.equals("playlist");
		}

		public boolean isStream() {
			return type != null && type.equals("stream");
		}

		@NonNull
		@Override
		public String toString() {
			return "{" +
				"id=" + id + ", " +
				"url=" + url + ", " +
				"label_url=" + label_url + ", " +
				"rate=" + rate + ", " +
				"type=" + type +
				"}";
		}
	}

	public static class RefreshConfig {
		public Long version;
	}

	public static class AdConfig {
		public String show;
	}

	public static class PromoConfig {
		public String url;
		public String image;

		@NonNull
		@Override
		public String toString() {
			return "{" +
				"image=" + image + ", " +
				"url=" + url +
				"}";
		}
	}
}
