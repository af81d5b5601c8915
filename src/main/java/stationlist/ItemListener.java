package stationlist;

/**
 * The click listener a station list hands to its rows; the rows call none of its members yet.
 */
public interface ItemListener {
}
