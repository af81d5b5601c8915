/*
 * Static helpers that turn stored theme codes into display names, collect a summary of user
 * settings, choose a storage directory, and lay out cache folders and files under the app's files
 * and cache directories. prepareCache creates the folders that the Cache builders and artwork file
 * getters point at, so it should run before those are used. getUserSettings reads values through
 * Prefs with PrefDefaults as fallbacks and resolves theme codes to names through the two name
 * lookups.
 */
package com.hv.galsarel.proto.prefs;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;

import com.hv.galsarel.R;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;

import okhttp3.Cache;
import storage.DiskSpace;

public class PrefHelper {

	private static final String SPOTIFY_CLIENT_ID = "YOUR_SPOTIFY_CLIENT_ID";
	public static final String SPOTIFY_REDIRECT_URI = "galsarel://callback";
	public static final String SPOTIFY_DEFAULT_LIST = "Galsarel";

	/**
	 * Any value not listed, such as 5, falls through to the silver name, as THEME_BG_SILVER does.
	 */
	public static String getThemeBgColorSimpleName(@NonNull Context ctx, int themeBg) {
		String colorName;
		switch (themeBg) {
			case PrefKeys.THEME_BG_WHITE:
				colorName = ctx.getResources().getString(R.string.theme_bg_white_simple);
				break;
			case PrefKeys.THEME_BG_GRAY:
				colorName = ctx.getResources().getString(R.string.theme_bg_gray_simple);
				break;
			case PrefKeys.THEME_BG_BLACK:
				colorName = ctx.getResources().getString(R.string.theme_bg_black_simple);
				break;
			case PrefKeys.THEME_BG_SILVER:
			default:
				colorName = ctx.getResources().getString(R.string.theme_bg_silver_simple);
				break;
		}
		return colorName;
	}

	/**
	 * Builds a string resource name from the theme number, e.g. 6 gives theme6_name_simple;
	 * getIdentifier returns 0 when no such resource exists, and getString then throws
	 * Resources.NotFoundException.
	 */
	public static String getThemeSimpleName(@NonNull Context ctx, int theme) {
		int resId = ctx.getResources().getIdentifier("theme" + theme + "_name_simple", "string", ctx.getPackageName());
		return ctx.getResources().getString(resId);
	}

	public static String getSpotifyClientId() {
		return SPOTIFY_CLIENT_ID;
	}

	/**
	 * Values are of mixed types: strings for theme, background and Spotify status, numbers for
	 * player and capping settings, and a Boolean for ads.
	 */
	public static HashMap<String, Object> getUserSettings(Context ctx) {
		HashMap<String, Object> res = new HashMap<>();

		Prefs prefs = Prefs.get(ctx);

		int themeColor = prefs.load(PrefKeys.KEY_THEME, PrefKeys.THEME_DEFAULT);
		res.put("Theme", getThemeSimpleName(ctx, themeColor));

		int themeBg = prefs.load(PrefKeys.KEY_THEME_BG, PrefKeys.THEME_BG_DEFAULT);
		res.put("Background", getThemeBgColorSimpleName(ctx, themeBg));

		res.put("Seek Forward", prefs.load(PrefKeys.KEY_PLAYER_FORWARD_JUMP, PrefDefaults.PLAYER_FORWARD_JUMP));
		res.put("Seek Backward", prefs.load(PrefKeys.KEY_PLAYER_BACKWARD_JUMP, PrefDefaults.PLAYER_BACKWARD_JUMP));
		res.put("Buffer Size", prefs.load(PrefKeys.KEY_PLAYER_BUFFER_SIZE, PrefDefaults.PLAYER_BUFFER_SIZE));

		// Any non-empty stored Spotify user id counts as logged in.
		res.put("Spotify Status", prefs.load(PrefKeys.KEY_SPOTIFY_USER_ID, "").length() > 0 ? "Logged In" : "Not Logged");
		res.put("Interstitial Capping", prefs.load(PrefKeys.KEY_ADS_CAPPING_INTERSTITIAL, PrefDefaults.KEY_ADS_CAPPING_INTERSTITIAL));
		// Ads count as enabled only when the stored init value equals exactly 1.
		res.put("Ads Enabled", prefs.load(PrefKeys.KEY_ADS_INIT, PrefDefaults.KEY_ADS_INIT) == 1);

		return res;
	}

	/**
	 * Candidates are the internal files dir followed by every external files dir; the internal dir
	 * is the starting pick and is not checked for access.
	 */
	@NonNull
	public static File getPlayDir(@NonNull Context ctx) {
		ArrayList<File> dirs = new ArrayList<>();
		dirs.add(ctx.getFilesDir());
		File[] externalDirs = ContextCompat.getExternalFilesDirs(ctx, "");
		if (externalDirs != null && externalDirs.length > 0) {
			Collections.addAll(dirs, externalDirs);
		}

		// Example: internal with 2 GB free and one writable external dir with 5 GB makes the
		// external dir the result; with 2 GB on both, internal stays.
		File res = dirs.get(0);
		long size = DiskSpace.getAvailableBytes(res);

		// pick the usable directory with the most free space
		if (dirs.size() > 1) {
			// External entries can be null and are skipped. A later dir replaces the pick only
			// when its free space is strictly greater, so on ties the earlier one, internal
			// first, is kept.
			for (File dir : dirs.subList(1, dirs.size())) {
				if (dir != null && dir.exists() && dir.canRead() && dir.canWrite()) {
					long df = DiskSpace.getAvailableBytes(dir);
					if (df > size) {
						res = dir;
						size = df;
					}
				}
			}
		}

		return res;
	}

	private static final String COVERS_CACHE_DIR_NAME = "covers_cache";
	private static final String IMAGE_CACHE_DIR_NAME = "image_cache";
	private static final String ASSETS_DIR_NAME = "Assets";
	private static final String API_CACHE_DIR_NAME = "api_cache";

	/**
	 * Each folder is created only when absent, so calling this repeatedly is harmless.
	 */
	public static void prepareCache(@NonNull Context ctx) {
		File filesArtwork = new File(ctx.getFilesDir(), ASSETS_DIR_NAME);
		if (!filesArtwork.exists()) {
			filesArtwork.mkdirs();
		}

		File cacheDir = new File(ctx.getCacheDir(), IMAGE_CACHE_DIR_NAME);
		if (!cacheDir.exists()) {
			cacheDir.mkdirs();
		}

		File apiCacheDir = new File(ctx.getCacheDir(), API_CACHE_DIR_NAME);
		if (!apiCacheDir.exists()) {
			apiCacheDir.mkdirs();
		}

		File coversCacheDir = new File(ctx.getCacheDir(), COVERS_CACHE_DIR_NAME);
		if (!coversCacheDir.exists()) {
			coversCacheDir.mkdirs();
		}
	}

	/**
	 * 10 MiB for API responses; the image and covers caches below get 50 MiB each.
	 */
	private static final int API_CACHE_SIZE = 10 * 1024 * 1024;

	private static final int IMAGE_CACHE_SIZE = 50 * 1024 * 1024;
	private static final int COVERS_CACHE_SIZE = 50 * 1024 * 1024;

	/**
	 * Each call builds a new Cache over the same directory that prepareCache creates.
	 */
	public static Cache iTunesCache(Context ctx) {
		File cacheDir = new File(ctx.getCacheDir(), API_CACHE_DIR_NAME);
		return new Cache(cacheDir, API_CACHE_SIZE);
	}

	public static Cache getImageCache(Context ctx) {
		File cacheDir = new File(ctx.getCacheDir(), IMAGE_CACHE_DIR_NAME);
		return new Cache(cacheDir, IMAGE_CACHE_SIZE);
	}

	public static Cache getCoversCache(Context ctx) {
		File cacheDir = new File(ctx.getCacheDir(), COVERS_CACHE_DIR_NAME);
		return new Cache(cacheDir, COVERS_CACHE_SIZE);
	}

	private static final String ARTWORK_CACHE_FILE_NAME = "artwork.cache";
	private static final String DEFAULT_ARTWORK_CACHE_FILE_NAME = "default_artwork.cache";

	/**
	 * Returns the path only; the file may not exist yet, though prepareCache makes its Assets
	 * folder.
	 */
	public static File getArtworkCache(Context ctx) {
		File filesArtwork = new File(ctx.getFilesDir(), ASSETS_DIR_NAME);
		return new File(filesArtwork, ARTWORK_CACHE_FILE_NAME);
	}

	public static File getDefaultArtworkCache(Context ctx) {
		File filesArtwork = new File(ctx.getFilesDir(), ASSETS_DIR_NAME);
		return new File(filesArtwork, DEFAULT_ARTWORK_CACHE_FILE_NAME);
	}
}
