/*
 * Adds one element to an accumulated context, first dropping any element with the same key. A
 * ContinuationInterceptor in the context is moved back to the outermost position: for example, [A,
 * I] plus B gives ((A, B), I).
 */
package coroutine.context

internal object PlusAccumulator: (CoroutineContext, CoroutineContext.Element) -> CoroutineContext{
    override fun invoke(acc: CoroutineContext, element: CoroutineContext.Element): CoroutineContext {
        val removed = acc.minusKey(element.key)
        // If nothing is left after removal, the new element alone becomes the context.
        if (removed === EmptyCoroutineContext) return element
        val interceptor = removed[ContinuationInterceptor]
        return if(interceptor == null) CombinedContext(removed, element) else {
            val left = removed.minusKey(ContinuationInterceptor)
            if (left === EmptyCoroutineContext) CombinedContext(element, interceptor)
            else CombinedContext(CombinedContext(left, element), interceptor)
        }
    }
}
