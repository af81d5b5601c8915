package app.layout

import com.google.gson.JsonObject

/**
 * A feed item's size in dp from its "width" and "height" values; either may be missing.
 */
class Dimensions(@JvmField var width: Float? = null, @JvmField var height: Float? = null) {

    fun interface Parser {
        fun parse(json: JsonObject?): Dimensions?
    }

    companion object {
        @JvmField
        val parser = Parser { json -> fromJson(json) }

        /**
         * Null when the object has neither value.
         */
        fun fromJson(json: JsonObject?): Dimensions? {
            if (json == null) return null
            val width = read(json, "width")
            val height = read(json, "height")
            if (width == null && height == null) return null
            return Dimensions(width, height)
        }

        private fun read(json: JsonObject, key: String): Float? {
            val value = json.get(key)
            return if (value != null && value.isJsonPrimitive && value.asJsonPrimitive.isNumber) value.asFloat else null
        }
    }
}
