/*
 * Bridge exception for state errors, whose cause must be passed explicitly and may be null.
 */
package app.bridge

class BridgeStateException(
    message: String,
    cause: Throwable?,
) : BridgeException(message, cause)
