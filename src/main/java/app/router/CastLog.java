package app.router;

import logging2.Logger;

/**
 * Writes the cast receiver's idle reasons to the log.
 */
class CastLog {

    static void logIdleReason(int idleReason) {
        Logger.log("Cast idle reason=" + idleReason);
    }
}
