/*
 * Runnable that resumes the continuation with Unit on that dispatcher, without redispatching it.
 */
package app.mainthread

import kotlinx.coroutines.CancellableContinuation

class ResumeRunnable(private val dispatcher: CancellableContinuation<Unit>, private val context: MainHandlerDispatcher): Runnable {
    override fun run() {
        with(dispatcher) { context.resumeUndispatched(Unit) }
    }
}
