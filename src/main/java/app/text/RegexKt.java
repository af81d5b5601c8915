/*
 * Wraps java.util.regex matching. One helper finds the next match from an index and wraps it with
 * its input. The other turns a group's start and end offsets into an IntRange.
 */
package app.text;

import java.util.regex.MatchResult;
import java.util.regex.Matcher;

import ranges.IntRange;
import ranges.IntRangeKt;

public final class RegexKt {

    public static final MatchResultGroups findNext(Matcher matcher, int startIndex, CharSequence input) {
        return findNextMatch(matcher, startIndex, input);
    }

    public static final IntRange groupRange(MatchResult result, int groupIndex) {
        return groupRangeOf(result, groupIndex);
    }

    private static final MatchResultGroups findNextMatch(Matcher matcher, int startIndex, CharSequence input) {
        // find(startIndex) resets the matcher and searches from that index; when nothing matches
        // the result is null, so callers must handle null.
        if (!matcher.find(startIndex)) {
            return null;
        }
        return new MatchResultImpl(matcher, input);
    }

    private static final IntRange groupRangeOf(MatchResult result, int groupIndex) {
        // end(groupIndex) is one past the group's last character, and both offsets come from the
        // same group.
        return IntRangeKt.until(result.start(groupIndex), result.end(groupIndex));
    }
}
