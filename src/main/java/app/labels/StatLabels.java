/*
 * Holds three statistic label strings in one shared public array, indexed 0 to 2.
 */
package app.labels;

public class StatLabels {
    public static final String[] LABELS = {
            "Referrer",
            "Registration ID",
            "User Rate",
    };
}
