/*
 * Defines the send pipeline for responses in a request context, running the Before, State and
 * After phases in that order. Its State and After phases are separate objects from the receive
 * pipeline's phases of the same names. isEnabled() reports the constructor flag.
 */
package app.network.response

import context.HttpRequestContext
import pipeline.Pipeline
import pipeline.PipelinePhase

class HttpSendPipelineFeature(private val enabled: Boolean = true) : Pipeline<HttpResponseBase, HttpRequestContext>(beforePhase, statePhase, afterPhase) {

    companion object {
        internal val beforePhase: PipelinePhase = PipelinePhase("Before")
        internal val statePhase: PipelinePhase = PipelinePhase("State")
        internal val afterPhase: PipelinePhase = PipelinePhase("After")
    }

    override fun isEnabled(): Boolean {
        return enabled
    }
}
