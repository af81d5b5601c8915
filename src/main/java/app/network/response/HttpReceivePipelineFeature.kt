/*
 * Defines the receive pipeline that carries a response container for a client call through five
 * named phases in a fixed order: Receive, Parse, Transform, State, After. isEnabled() reports the
 * flag given at construction, which defaults to true.
 */
package app.network.response

import call.HttpClientCall
import pipeline.Pipeline
import pipeline.PipelinePhase

class HttpReceivePipelineFeature(private val enabled: Boolean = true) : Pipeline<ResponseContainer, HttpClientCall>(receivePhase, parsePhase, transformPhase, statePhase, afterPhase) {

    companion object {
        internal val receivePhase: PipelinePhase = PipelinePhase("Receive")
        internal val parsePhase: PipelinePhase = PipelinePhase("Parse")
        internal val transformPhase: PipelinePhase = PipelinePhase("Transform")
        internal val statePhase: PipelinePhase = PipelinePhase("State")
        internal val afterPhase: PipelinePhase = PipelinePhase("After")
    }

    override fun isEnabled(): Boolean {
        return enabled
    }
}
