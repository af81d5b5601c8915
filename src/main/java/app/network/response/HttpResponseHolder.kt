/*
 * Wraps a finished client call and its raw response data as a response object. The request and
 * response times, headers, status, protocol version and coroutine context are read from
 * responseData once at construction, and the getters only return those stored values. Any body
 * that is not a ByteReadChannel is replaced by an empty channel, so content() always returns a
 * channel.
 */
package app.network.response

import call.HttpClientCall
import coroutine.CallContext
import date.GMTDate
import http.HttpHeaders
import http.HttpProtocolVersion
import http.HttpStatusCode
import io.ktor.utils.io.ByteReadChannel
import request.HttpResponseData

internal class HttpResponseHolder(private val call: HttpClientCall, responseData: HttpResponseData) : HttpResponseBase() {
    private val requestTime: GMTDate = responseData.requestTime
    private val responseTime: GMTDate
    private val headers: HttpHeaders = responseData.headers
    private val status: HttpStatusCode = responseData.status
    private val content: ByteReadChannel
    private val version: HttpProtocolVersion
    override val coroutineContext: CallContext = responseData.coroutineContext

    override fun call(): HttpClientCall {
        return call
    }

    override fun headers(): HttpHeaders {
        return headers
    }

    override fun requestTime(): GMTDate {
        return requestTime
    }

    override fun status(): HttpStatusCode {
        return status
    }

    override fun version(): HttpProtocolVersion {
        return version
    }

    override fun responseTime(): GMTDate {
        return responseTime
    }

    override fun content(): ByteReadChannel {
        return content
    }

    init {
        responseTime = responseData.responseTime
        val body = responseData.body
        // A body of any other type, such as an already decoded object, yields
        // ByteReadChannel.Empty instead of that object.
        content = when {
            body is ByteReadChannel -> body
            else -> ByteReadChannel.Empty
        }
        version = responseData.version
    }
}
