package kotlinx.coroutines.flow.internal

import kotlinx.coroutines.channels.BufferOverflow
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.channels.ProducerScope
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector
import kotlin.coroutines.ContinuationInterceptor
import kotlin.coroutines.CoroutineContext
import kotlin.coroutines.coroutineContext

/**
 * Base for operators that were fused with flow [context].
 */
@PublishedApi
internal abstract class ChannelFlowOperator<S, T>(
    @JvmField protected val flow: Flow<S>,
    context: CoroutineContext,
    capacity: Int,
    onBufferOverflow: BufferOverflow
) : ChannelFlow<T>(context, capacity, onBufferOverflow) {

    protected abstract suspend fun flowCollect(collector: FlowCollector<T>)

    /**
     * Only reached when the dispatcher is unchanged. The collector is wrapped so emissions return
     * to the caller's context without a dispatch.
     */
    private suspend fun collectWithContextUndispatched(collector: FlowCollector<T>, context: CoroutineContext) {
        // Wrap with undispatched flow collector
        withContextUndispatched(context, collector.withUndispatchedContextCollector(coroutineContext)) {
            flowCollect(it)
        }
    }

    // Collects upstream into the producer scope's channel
    override suspend fun collectTo(scope: ProducerScope<T>) =
        flowCollect(SendingCollector(scope))

    // debug toString
    override fun toString(): String = "$flow -> ${super.toString()}"

    override suspend fun collect(collector: FlowCollector<T>) {
        /*
         * If there is no need to spawn a separate (dispatched) flow,
         * then we collect the upstream directly in the undispatched fashion.
         */
        if (capacity == Channel.OPTIONAL_CHANNEL) {
            val collectContext = coroutineContext
            val newContext = collectContext + context
            when {
                // The operator context adds nothing new, so collect in place.
                newContext == collectContext ->
                    return flowCollect(collector)
                // Same dispatcher but other elements differ: switch context without dispatching.
                newContext[ContinuationInterceptor] == collectContext[ContinuationInterceptor] ->
                    return collectWithContextUndispatched(collector, newContext)
            }
        }
        // A different dispatcher or an explicit buffer needs the channel-based path of
        // ChannelFlow.
        super.collect(collector)
    }
}
