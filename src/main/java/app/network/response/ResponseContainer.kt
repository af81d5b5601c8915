/*
 * Pairs a response value with the type it is expected to become, as the subject passed through the
 * receive pipeline.
 */
package app.network.response

import io.ktor.util.reflect.TypeInfo

data class ResponseContainer(val expectedType: TypeInfo, val response: Any) {
    /**
     * Returns the same object as response.
     */
    val responseObject: Any
        get() = response

    /**
     * Replaces the generated data-class text with a fixed HttpResponseContainer label.
     */
    override fun toString(): String {
        return "HttpResponseContainer(expectedType=$expectedType, response=$response)"
    }
}
