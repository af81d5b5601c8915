/*
 * Holds a radio station's names, links, remote configuration blocks, images, and the local playing
 * and favourite flags.
 */
package app.radio;

import androidx.annotation.NonNull;

import app.model2.BaseItem;
import app.remote2.ImageUrls;
import app.remote2.Station;

/**
 * Represents a Radio Station
 */
public class RadioStation extends BaseItem {
	public int tags;
	public int covers;
	public boolean isPlaying;
	public boolean isFav;

	public String name;
	public String short_name;
	public String label;
	public String subname;
	public String description;
	public String uri;
	public String url;
	public Station.AdsConfig ads;
	public Station.BrowserConfig browser;
	public Station.ColorsConfig colors;
	public Station.WebConfig web;
	public Station.WebPlayerConfig webplayer;
	public ImageUrls images;
	public boolean hq_available;

	/**
	 * Starts with zero tags and covers, and with the station neither playing nor a favourite; the
	 * string and config fields stay null.
	 */
	public RadioStation() {
		tags = 0;
		covers = 0;
		isPlaying = false;
		isFav = false;
	}

	@Override
	@NonNull
	public String toString() {
		// Lists only name, subname, uri, colors, images and the two flags.
		return "{" +
				"name=" + name +
				", subname=" + subname +
				", uri=" + uri +
				", colors=" + colors +
				", images=" + images +
				", isPlaying=" + isPlaying +
				", isFav=" + isFav +
				'}';
	}
}
