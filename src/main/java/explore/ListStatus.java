/*
 * Immutable list state that pairs a Status value with a message; the four shared constants cover
 * loading, success, failure and empty.
 */
package explore;

import androidx.annotation.NonNull;

public class ListStatus {

    public enum Status {RUNNING, SUCCESS, FAILED, NO_RESULTS}

    /**
     * Holders compare getStatus() rather than identity, so a new instance with the same Status
     * behaves like these constants.
     */
    public static final ListStatus SUCCESS_STATUS = new ListStatus(Status.SUCCESS, "Success");
    public static final ListStatus RUNNING_STATUS = new ListStatus(Status.RUNNING, "Running");
    public static final ListStatus ERROR_STATUS = new ListStatus(Status.FAILED, "Error");
    public static final ListStatus NO_RESULTS_STATUS = new ListStatus(Status.NO_RESULTS, "No Results");

    private final Status status;
    /**
     * Read only by toString; no getter exposes it.
     */
    private final String message;

    public ListStatus(Status status, String message) {
        this.status = status;
        this.message = message;
    }

    public Status getStatus() {
        return status;
    }

    @Override
    @NonNull
    public String toString() {
        return "{status=" + status + ", msg=" + message + "}";
    }
}
