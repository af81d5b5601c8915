/*
 * Combines a collection of MatchGroup values with TextMarker.
 */
package app.text;

import java.util.Collection;

import markers.TextMarker;

public interface MatchGroupCollection extends Collection<MatchGroup>, TextMarker {
}
