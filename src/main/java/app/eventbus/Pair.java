package app.eventbus;

/**
 * Immutable class to hold 2 objects. Different types of object can be stored.
 *
 * @param <F> type of the first object
 * @param <S> type of the second object
 */
public class Pair<F, S> {
	public final F first;
	public final S second;

	/**
	 * Both references are stored as given, null included.
	 */
	public Pair(F first, S second) {
		this.first = first;
		this.second = second;
	}
}
