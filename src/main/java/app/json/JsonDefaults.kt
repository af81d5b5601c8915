/*
 * Builds one default Json at file load and offers a ContentHandler extension that registers a Json
 * instance for a content type, defaulting to that instance and application/json.
 */
package app.json

import app.bridge.ContentHandler
import app.serialization.registerSerialization
import io.ktor.http.ContentType
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonBuilder

/**
 * Created once and shared by every register call that omits the json argument.
 */
private val defaultJson: Json =
    Json { configureJson(this) }

private fun configureJson(builder: JsonBuilder) {
    builder.apply {
        f(true)
        i(true)
        c(true)
        d(true)
        j(false)
        l(false)
    }
}

public fun ContentHandler.register(
    json: Json = defaultJson,
    contentType: ContentType = ContentType.Application.Json,
) {
    // Passes this handler, the content type and the Json on to registerSerialization, so either
    // default can be overridden per call.
    registerSerialization(
        this,
        contentType,
        json,
    )
}
