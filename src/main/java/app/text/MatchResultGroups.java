/*
 * Declares one query that returns a match's group values as strings.
 */
package app.text;

import java.util.List;

import org.jetbrains.annotations.NotNull;

public interface MatchResultGroups {
    @NotNull
    List<String> groupValues();
}
