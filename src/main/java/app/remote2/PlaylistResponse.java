/*
 * Response body for a playlist, holding a snapshot id and a list of items, each of which can turn
 * itself into station column values. An item starts from the columns BaseEntry collects for its
 * @Column fields. It then removes keys that the station columns hold in another form and writes
 * flattened stream-type, color and logo columns in their place. Callers only receive the
 * ContentValues; nothing here touches storage.
 */
package app.remote2;

import android.content.ContentValues;

import androidx.annotation.NonNull;

import com.hv.galsarel.data.api.proto.ApiResponseBody;
import com.hv.galsarel.proto.data.BaseEntry;
import com.hv.galsarel.proto.data.Column;

import java.util.List;

import model.StationUri;

public class PlaylistResponse extends ApiResponseBody {
	public String snapshot_id;
	public List<PlaylistItem> items;

	@NonNull
	@Override
	public String toString() {
		// Cuts the last character of the inherited string so these fields go inside it, then adds
		// a closing brace back.
		String superString = super.toString();
		return superString.substring(0, superString.length() - 1) +
			", snapshot_id=" + snapshot_id +
			", items=" + items + "}";
	}

	public static class PlaylistItem extends BaseEntry {
		@Column
		public String uri;

		@Column
		public String name;

		@Column
		public String subname;

		@Column
		public String stream_url;

		@Column
		public String stream_url_label;

		@Column
		public Integer is_playlist;

		@Column
		public String short_name;

		@Column
		public Station.ColorsConfig colors;

		@Column
		public ImageUrls images;

		public PlaylistItem() {
		}

		/**
		 * Flattens the nested colors and images objects into plain columns, because ContentValues
		 * holds only simple values.
		 */
		public ContentValues toStationContentValues() {
			ContentValues values = toContentValues(true, false);

			// These keys are dropped before anything is added. Colors and images come back below
			// as separate columns, and is_playlist is replaced by stream_type.
			values.remove("stream_label");
			values.remove("is_playlist");
			values.remove("is_hls");
			values.remove("colors");
			values.remove("images");

			// When StationUri reports that the uri has a stream URL, the stream columns stay and
			// stream_type is written only if is_playlist is set. Otherwise both stream URL keys
			// are removed, so they are not written at all.
			if (StationUri.hasStreamUrl(uri)) {
				if (is_playlist != null) {
					// is_playlist values other than 1 and 2 are stored as stream type 0
					int type;
					switch (is_playlist) {
						default:
						case 0:
							type = 0;
							break;
						case 1:
							type = 1;
							break;
						case 2:
							type = 2;
							break;
					}

					values.put("stream_type", type);
				}
			} else {
				values.remove("stream_url");
				values.remove("stream_url_label");
			}

			// A null colors object leaves both color keys absent, while a present object with a
			// null field writes an explicit null. For example, colors {title="#fff",
			// background=null} yields color_title #fff and a null color_background.
			if (colors != null) {
				if (colors.title != null) {
					values.put("color_title", colors.title);
				} else {
					values.putNull("color_title");
				}
				if (colors.background != null) {
					values.put("color_background", colors.background);
				} else {
					values.putNull("color_background");
				}
			}

			// Follows the same pattern as colors: each of the three logo columns gets the matching
			// URL from images, or an explicit null. None of them are set when images itself is
			// null.
			if (images != null) {
				if (images.getSmallUrl() != null) {
					values.put("logo_small", images.getSmallUrl());
				} else {
					values.putNull("logo_small");
				}

				if (images.getMediumUrl() != null) {
					values.put("logo_medium", images.getMediumUrl());
				} else {
					values.putNull("logo_medium");
				}

				if (images.getLargeUrl() != null) {
					values.put("logo_large", images.getLargeUrl());
				} else {
					values.putNull("logo_large");
				}
			}

			return values;
		}
	}
}
