/*
 * Callback that receives each message and error that Logger broadcasts.
 */
package logging2;

public abstract class LogListener {
    public abstract void log(String log, Object... args);
    public abstract void logError(Throwable t, Object... args);
}
