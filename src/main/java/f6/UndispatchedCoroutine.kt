package f6

import k6.NO_THREAD_ELEMENTS
import k6.ScopeCoroutine
import k6.restoreThreadContext
import k6.updateThreadContext
import m5.Pair
import p5.Continuation
import p5.ContinuationInterceptor
import p5.CoroutineContext

/**
 * Scope coroutine that saves the thread context of its caller and restores it
 * when the caller is resumed.
 */
internal class UndispatchedCoroutine<in T>(
    uCont: Continuation<T>,
    context: CoroutineContext
) : ScopeCoroutine<T>(uCont, if (context[UndispatchedMarker] == null) context + UndispatchedMarker else context) {

    // Context and old thread-context value saved by saveThreadContext for the current thread
    private val threadStateToRecover = ThreadLocal<Pair<CoroutineContext, Any?>?>()

    /**
     * Only set by saveThreadContext, so afterResume can skip the ThreadLocal lookup when no state
     * was ever saved.
     */
    @Volatile
    private var threadLocalIsSet = false

    init {
        /*
         * When the caller's interceptor is not a CoroutineDispatcher, the thread context is
         * updated and restored right away and its old value is saved for afterResume.
         */
        if (uCont.context[ContinuationInterceptor] !is CoroutineDispatcher) {
            // Only the old value is needed here; the updated context is put back at once.
            val oldValue = updateThreadContext(context, null)
            restoreThreadContext(context, oldValue)
            // The saved pair is restored by afterResume on the thread that resumes the caller.
            saveThreadContext(context, oldValue)
        }
    }

    override fun afterResume(state: Any?) {
        // Restore the thread context saved by saveThreadContext, if it is still there
        if (threadLocalIsSet) {
            // The state is per thread, so another thread sees null here even when the flag is set.
            val threadState = threadStateToRecover.get()
            if (threadState != null) {
                restoreThreadContext(threadState.a(), threadState.b())
            }
            threadStateToRecover.remove()
        }
        val result = recoverResult(state)
        val completion = uCont
        val ctx = completion.context
        var undispatchedCompletion: UndispatchedCoroutine<*>? = null
        // The caller's thread context is installed while the caller runs. NO_THREAD_ELEMENTS means
        // there is nothing to restore.
        val oldValue = updateThreadContext(ctx, null)
        if (oldValue !== NO_THREAD_ELEMENTS) {
            // Saves oldValue into an undispatched ancestor, which may then restore it itself.
            undispatchedCompletion = updateUndispatchedCompletion(completion, ctx, oldValue)
        }
        try {
            // Resume the caller
            completion.resumeWith(result)
        } finally {
            // Restore the context unless the saved state of the undispatched completion was already consumed
            if (undispatchedCompletion == null || undispatchedCompletion.clearThreadLocal()) {
                restoreThreadContext(ctx, oldValue)
            }
        }
    }

    // Returns false only if the thread local was set and its saved state was already consumed
    fun clearThreadLocal(): Boolean  {
        // True when state was saved but this thread's copy was already taken, meaning the ancestor
        // has restored the context.
        val actual = threadLocalIsSet && threadStateToRecover.get() == null
        threadStateToRecover.remove() // clear the saved state
        return !actual
    }

    fun saveThreadContext(context: CoroutineContext, oldValue: Any?) {
        threadLocalIsSet = true
        threadStateToRecover.set(Pair(context, oldValue))
    }
}
