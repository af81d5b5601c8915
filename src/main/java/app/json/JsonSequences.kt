/*
 * Turns a byte channel into a lazily decoded sequence of values, with the element serializer
 * looked up in the Json's serializers module for the type that unwrapFlow derives from the type
 * info.
 */
package app.json

import app.serialization.serializerForTypeInfo
import io.ktor.util.reflect.TypeInfo
import io.ktor.utils.io.ByteReadChannel
import io.ktor.utils.io.jvm.javaio.toInputStream
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.decodeToSequence

/** Decodes the channel's content as a lazy sequence of elements, reading on the IO dispatcher. */
public suspend fun deserializeSequence(
    json: Json,
    channel: ByteReadChannel,
    typeInfo: TypeInfo,
): Sequence<Any?> =
    withContext(Dispatchers.IO) {
        // Wraps the channel as a blocking InputStream, which is why this setup runs inside
        // withContext.
        val input = channel.toInputStream()
        val type = typeInfo.unwrapFlow()
        val serializer = serializerForTypeInfo(json.serializersModule, type)

        // Only setup happens in withContext; decodeToSequence is lazy, so elements are read from
        // the stream as the caller iterates, on the caller's own context.
        json.decodeToSequence(input, serializer)
    }
