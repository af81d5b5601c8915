/*
 * Keeps per-section sync status strings in Prefs under keys of the form
 * sync_status.<section>.<batch>. The "add" batch has no key of its own, so reads and writes for it
 * go to the "delete" key. Writing "main" also overwrites "delete".
 */
package app.sync;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.hv.galsarel.proto.prefs.Prefs;

import util.log.LogHelper;

/**
 * Stores sync status values in preferences, keyed by section and batch.
 */
public class SyncStatusStore {
	private final LogHelper.TagBuilder logger = LogHelper.create("SyncSnapshot");
	private Prefs prefs;

	public SyncStatusStore(@NonNull Context context) {
		prefs = Prefs.getInstance(context);
	}

	private String statusKey(String section, String batch_id) {
		return "sync_status." + section + "." + batch_id;
	}

	public void clearStatus() {
		// Clears only the stations section.
		prefs.putString(statusKey("stations", "main"), null);
		prefs.putString(statusKey("stations", "delete"), null);
		prefs.putString(statusKey("stations", "add"), null);
	}

	@Nullable
	public String getStatus(String section, String big_id) {
		// "add" shares the status stored under "delete"
		if (big_id.equals("add")) {
			return prefs.getString(statusKey(section, "delete"));
		}

		return prefs.getString(statusKey(section, big_id));
	}

	public void setStatus(String section, String big_id, String status) {
		// Only main, add and delete are stored; any other batch id is ignored, so
		// setStatus("stations", "x", s) writes nothing.
		switch (big_id) {
			case "main":
				prefs.putString(statusKey(section, big_id), status);
				// also store the status under "delete"
				prefs.putString(statusKey(section, "delete"), status);
				break;
			case "add":
				prefs.putString(statusKey(section, "delete"), status);
				break;
			case "delete":
				prefs.putString(statusKey(section, big_id), status);
				break;
		}
	}
}
