/*
 * Cancellation handler that removes the task from the dispatcher's handler.
 */
package app.mainthread

internal class RemoveCallbackAction(private val owner: MainHandlerDispatcher, private val task: Runnable) : (Throwable) -> Unit {

    override fun invoke(cause: Throwable) {
        owner.handler.removeCallbacks(task)
    }
}
