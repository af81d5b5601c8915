/*
 * Returns a JsonConverter wrapping the format only when the given o_2 is a kotlinx Json instance,
 * and null for any other format.
 */
package app.json

import app.serialization.SerializationExtension
import app.serialization.SerializationExtensionProvider
import kotlinx.serialization.json.Json
import zl.o_2

public class JsonConverterProvider : SerializationExtensionProvider {

    override fun extension(format: o_2): SerializationExtension? {
        return when (format) {
            is Json -> JsonConverter(format)
            else -> null
        }
    }
}
