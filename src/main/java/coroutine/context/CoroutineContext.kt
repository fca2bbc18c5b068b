/*
 * Defines an immutable keyed set of elements. Each Element is a context holding only itself, so
 * get, fold and minusKey on it just compare its key with ==. plus folds the right-hand context
 * into the left through PlusAccumulator, returning the left unchanged when the right is
 * EmptyCoroutineContext.
 */
package coroutine.context

interface CoroutineContext {

    operator fun <E: Element> get(key: Key<E>): E?

    fun <R> fold(initial: R, operation: (R, Element) -> R): R

    operator fun plus(context: CoroutineContext): CoroutineContext {
        return if (context === EmptyCoroutineContext) this else
            context.fold(this, PlusAccumulator)
    }

    fun minusKey(key: Key<*>): CoroutineContext

    interface Key<E : Element>

    interface Element : CoroutineContext {
        val key: Key<*>
        override fun <E : Element> get(key: Key<E>): E? {
            @Suppress("UNCHECKED_CAST")
            return if (this.key == key) this as E else null
        }

        /**
         * A single element calls operation exactly once, with itself.
         */
        override fun <R> fold(initial: R, operation: (R, Element) -> R): R =
            operation(initial, this)

        override fun minusKey(key: Key<*>): CoroutineContext =
            if (this.key == key) EmptyCoroutineContext else this
    }
}
