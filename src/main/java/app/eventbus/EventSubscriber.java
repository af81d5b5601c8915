package app.eventbus;

import android.os.Looper;

public interface EventSubscriber {

	/**
	 * Implementations may throw to reject the call, as MAIN_THREAD does.
	 */
	void onEvent(EventBus eventBus);

	/** The default no-op subscriber. */
	EventSubscriber NO_OP = new EventSubscriber() {
		@Override
		public void onEvent(EventBus eventBus) {
			// do nothing
		}
	};

	/** Throws {@link IllegalStateException} when called from a thread other than the main thread. */
	EventSubscriber MAIN_THREAD = new EventSubscriber() {
		@Override
		public void onEvent(EventBus eventBus) {
			// A thread without a looper gets null here, so it also fails the check.
			if (Looper.myLooper() != Looper.getMainLooper()) {
				throw new IllegalStateException("Event bus " + eventBus + " accessed from non-main thread " + Looper.myLooper());
			}
		}
	};
}
