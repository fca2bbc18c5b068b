/*
 * Checks this package's CoroutineContext: plus, get, minusKey, fold order, where the interceptor
 * ends up, and keys matched through a base key. Name and Id are plain elements. Interceptor is
 * keyed by ContinuationInterceptor and prints its label, and Dispatcher is found through
 * DispatcherKey. order turns a context into its elements' texts, so element order is compared as a
 * list.
 */
package coroutine.context

import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Test

class CoroutineContextTest {
    /**
     * As a data class it compares and prints by value; the companion is the key, so context[Name]
     * can name it.
     */
    private data class Name(val value: String) : CoroutineContext.Element {
        companion object Key : CoroutineContext.Key<Name>
        override val key: CoroutineContext.Key<*> get() = Key
    }

    private data class Id(val id: Int) : CoroutineContext.Element {
        companion object Key : CoroutineContext.Key<Id>
        override val key: CoroutineContext.Key<*> get() = Key
    }

    private open class Interceptor(private val label: String) : ContinuationInterceptor {
        override val key: CoroutineContext.Key<*> get() = ContinuationInterceptor
        /**
         * Passes the continuation through unchanged; only the key and the label matter in these
         * tests.
         */
        override fun <T> interceptContinuation(continuation: Continuation<T>) = continuation
        override fun releaseInterceptedContinuation(continuation: Continuation<*>) {}
        override fun toString() = label
    }

    private class Dispatcher(label: String) : Interceptor(label)

    /**
     * Built from a base key and a cast that gives null for any other type; NameSubKey does the
     * same for Name.
     */
    private object DispatcherKey : ContextKey<Dispatcher>(ContinuationInterceptor, { it as? Dispatcher })
    private object NameSubKey : ContextKey<Name>(Name, { it as? Name })

    private fun order(context: CoroutineContext): List<String> =
        context.fold(listOf()) { acc, e -> acc + e.toString() }

    @Test
    fun plusWithEmptyAndReplacingSameKey() {
        val a = Name("a")
        assertSame(a, a + EmptyCoroutineContext)
        assertSame(a, EmptyCoroutineContext + a)
        // Adding Name(b) drops Name(a), and the new element folds last: Id(1), then Name(b).
        val context = Name("a") + Id(1) + Name("b")
        assertEquals(Name("b"), context[Name])
        assertEquals(listOf("Id(id=1)", "Name(value=b)"), order(context))
    }

    @Test
    fun interceptorStaysOutermost() {
        val i = Interceptor("I")
        // (A + I) + B becomes Combined(Combined(A, B), I).
        assertEquals(listOf("Name(value=a)", "Id(id=1)", "I"), order(Name("a") + i + Id(1)))
        // I + B: the interceptor alone on the left ends up last.
        assertEquals(listOf("Id(id=1)", "I"), order(i + Id(1)))
        // A new interceptor replaces the old one and still ends up last.
        val j = Interceptor("J")
        val context = Name("a") + i + Id(1) + j
        assertEquals(listOf("Name(value=a)", "Id(id=1)", "J"), order(context))
        assertSame(j, context[ContinuationInterceptor])
    }

    @Test
    fun minusKeyDownToEmptyAndFoldOrder() {
        val context = Name("a") + Id(1)
        assertEquals(listOf("Name(value=a)", "Id(id=1)"), order(context))
        // Removing a key that is absent returns the same instance.
        assertSame(context, context.minusKey(ContinuationInterceptor))
        // Removing one of the two elements leaves a context equal to Id(1) itself.
        assertEquals(Id(1), context.minusKey(Name))
        assertSame(EmptyCoroutineContext, context.minusKey(Name).minusKey(Id))
        assertNull(EmptyCoroutineContext[Name])
    }

    @Test
    fun polymorphicKeys() {
        val dispatcher = Dispatcher("D")
        val context = Name("a") + dispatcher
        // Match through the base key.
        assertSame(dispatcher, context[DispatcherKey])
        assertEquals(Name("a"), context.minusKey(DispatcherKey))
        // A polymorphic key of another base never matches the interceptor.
        assertNull(Interceptor("I")[NameSubKey])
        // The right base key but a failed cast: nothing found, nothing removed.
        val plain = Name("a") + Interceptor("I")
        assertNull(plain[DispatcherKey])
        assertEquals(plain, plain.minusKey(DispatcherKey))
    }
}
