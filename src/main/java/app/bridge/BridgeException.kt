/*
 * Base checked exception for bridge failures, carrying a message and an optional cause.
 */
package app.bridge

open class BridgeException(message: String, cause: Throwable? = null) :
    Exception(message, cause)
