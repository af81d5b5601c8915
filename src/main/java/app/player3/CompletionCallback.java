package app.player3;

/**
 * Told when a volume fade has run its course.
 */
public interface CompletionCallback {
    void onComplete();
}
