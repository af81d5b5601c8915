/*
 * Fetches a station on a shared cached thread pool as soon as the object is built, then passes it
 * to the callback unless cancel ran first. The worker records its thread so that cancel can
 * interrupt a blocking fetch.
 */
package app.player3;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.cover.ThreadUtils;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import app.storage.Station;
import util.log.LogHelper;

public class PlayStationRequest {

	public interface DataProvider {
		Station getData();
	}

	public interface ResultCallback2 {
		void onResult(@Nullable Station station, String referral, long retryMs, boolean fromSearch, String proposedSearch);
	}

	// ---------------------------------------------------------------------------------------------
	// Variables

	private static final ExecutorService executor = Executors.newCachedThreadPool(ThreadUtils.createPriorityThreadFactory("PlayStationRequest Task"));
	private final LogHelper.TagBuilder log = LogHelper.create("PlayStationRequest");
	private volatile boolean cancelled = false;

	private volatile Thread workerThread;

	// ---------------------------------------------------------------------------------------------
	// Constructors

	public PlayStationRequest(@NonNull DataProvider dataProvider, @NonNull ResultCallback2 callback, String referral, long retryMs, boolean fromSearch, String proposedSearch) {
		executor.execute(() -> {
			// Set before the fetch so an interrupt can reach it. Before this line runs, cancel
			// only sets the flag.
			workerThread = Thread.currentThread();
			try {
				Station station = null;
				try {
					station = dataProvider.getData();
				} catch(Exception e) {
					// a failed request reports no station
				}
				// The flag is checked once here, so a cancel after this point no longer stops the
				// callback.
				if(!cancelled) {
					callback.onResult(station, referral, retryMs, fromSearch, proposedSearch);
				}
			} catch(Exception e) {
				// an exception from the callback is dropped
			} finally {
				// Inside the lambda, this is the request, which is the same lock cancel holds. An
				// interrupt therefore either lands before the flag is cleared below or finds no
				// thread, so the pooled thread never carries an interrupt into its next task.
				synchronized(this) {
					workerThread = null;
					Thread.interrupted();
				}
			}
		});
	}

	// ---------------------------------------------------------------------------------------------
	// Methods

	public synchronized void cancel() {
		if(!cancelled) {
			cancelled = true;
			Thread thread = workerThread;
			if(thread != null) {
				thread.interrupt();
			}
		}
	}
}
