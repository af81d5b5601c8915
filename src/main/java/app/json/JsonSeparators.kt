/*
 * Holds the array brackets and the comma, each encoded once as bytes in the given charset.
 */
package app.json

import java.nio.charset.Charset

internal class JsonSeparators(charset: Charset) {
    val openBracket: ByteArray = "[".toByteArray(charset)
    val closeBracket: ByteArray = "]".toByteArray(charset)
    val comma: ByteArray = ",".toByteArray(charset)
}
