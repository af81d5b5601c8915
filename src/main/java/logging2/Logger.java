/*
 * Static fan-out of log messages and errors to every registered LogListener. Every method is
 * synchronized on the class, so adding or removing a listener cannot overlap with a broadcast.
 */
package logging2;

import java.util.ArrayList;

public class Logger {
    /**
     * Typed as Object, but only LogListener instances are ever added, and the instanceof checks
     * skip anything else.
     */
    private static volatile ArrayList<Object> listeners = new ArrayList<>();

    /**
     * Listeners run while the class lock is held, so another thread's log call waits until this
     * broadcast finishes.
     */
    public synchronized static void log(String log, Object... args) {
        if (listeners.size() > 0) {
            for (Object listener : listeners) {
                if (listener instanceof LogListener) {
                    ((LogListener) listener).log(log, args);
                }
            }
        }
    }

    public synchronized static void logError(Throwable t, Object... args) {
        if (listeners.size() > 0) {
            for (Object listener : listeners) {
                if (listener instanceof LogListener) {
                    ((LogListener) listener).logError(t, args);
                }
            }
        }
    }

    public synchronized static void addListener(LogListener listener) {
        listeners.add(listener);
    }

    public synchronized static void removeListener(LogListener listener) {
        // Removes only the first matching entry, so a listener that was added twice stays
        // registered once.
        listeners.remove(listener);
    }


}
