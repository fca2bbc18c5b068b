package coroutine.context

// A short example: combines a name, a job id and an interceptor, then looks one up.
// Run it with the command in README.md.

private data class Name(val value: String) : CoroutineContext.Element {
    companion object Key : CoroutineContext.Key<Name>
    override val key: CoroutineContext.Key<*> get() = Key
}

private data class JobId(val id: Int) : CoroutineContext.Element {
    companion object Key : CoroutineContext.Key<JobId>
    override val key: CoroutineContext.Key<*> get() = Key
}

private object DirectInterceptor : ContinuationInterceptor {
    override val key: CoroutineContext.Key<*> get() = ContinuationInterceptor
    override fun <T> interceptContinuation(continuation: Continuation<T>) = continuation
    override fun releaseInterceptedContinuation(continuation: Continuation<*>) {}
    override fun toString() = "DirectInterceptor"
}

fun main() {
    val context = Name("main") + DirectInterceptor + JobId(7) + Name("worker")
    println("context: $context")
    println("name: ${context[Name]}")
    println("without interceptor: ${context.minusKey(ContinuationInterceptor)}")
}
