/*
 * Declares the context element that wraps continuations, stored under its companion Key. It
 * overrides get and minusKey so a ContextKey matches it when that key is a subkey of this
 * element's key and tryCast succeeds. A plain key matches only the companion Key, compared by
 * identity. Implementers supply interceptContinuation and releaseInterceptedContinuation.
 */
package coroutine.context

interface ContinuationInterceptor : CoroutineContext.Element {
    companion object Key : CoroutineContext.Key<ContinuationInterceptor>
    override operator fun <E : CoroutineContext.Element> get(key: CoroutineContext.Key<E>): E? {
        // polymorphic keys match through their base key
        if (key !is ContextKey<*>)
            return if (Key === key) this as E else null
        if (!key.isSubKey(this.key)) return null
        @Suppress("UNCHECKED_CAST")
        val element = key.tryCast(this) as? E
        return element
    }

    override fun minusKey(key: CoroutineContext.Key<*>): CoroutineContext {
        // polymorphic keys match through their base key
        if (key !is ContextKey<*>) return if (Key === key) EmptyCoroutineContext else this
        // Removing this lone element leaves EmptyCoroutineContext; otherwise the interceptor
        // itself is returned unchanged.
        return if (key.isSubKey(this.key) && key.tryCast(this) != null) EmptyCoroutineContext else this
    }

    fun <T> interceptContinuation(continuation: Continuation<T>): Continuation<T>

    fun releaseInterceptedContinuation(continuation: Continuation<*>)
}
