package coroutine.context

/** A computation to resume with a result, running in [context]. */
interface Continuation<in T> {
    val context: CoroutineContext

    fun resumeWith(result: Result<T>)
}
