package f6

import kotlin.coroutines.jvm.internal.CoroutineStackFrame
import p5.Continuation
import p5.ContinuationInterceptor
import p5.CoroutineContext
import p5.EmptyCoroutineContext

/**
 * Merges two contexts. On a shared key, the right-hand element wins. Copyable elements get special
 * handling.
 */
private fun a(leftContext: CoroutineContext, rightContext: CoroutineContext, isNewCoroutine: Boolean): CoroutineContext {
    // Fast path -- no copyable elements at all
    val leftHasCopyable = leftContext.fold(false) { result, element -> result || element is CopyableThreadContextElement<*> }
    val rightHasCopyable = rightContext.fold(false) { result, element -> result || element is CopyableThreadContextElement<*> }
    // With no copyable elements, this is the plain plus.
    if (!leftHasCopyable && !rightHasCopyable) return leftContext + rightContext
    var modifiedRight = rightContext
    /*
     * A copyable element on the left whose key is also on the right is replaced by T()
     * and its key is removed from the right; other copyable elements are copied for a new coroutine.
     */
    val folded = leftContext.fold<CoroutineContext>(EmptyCoroutineContext) { acc, element ->
        if (element is CopyableThreadContextElement<*>) {
            // If the right side has the same key, it is dropped from the right, so the left's T()
            // result survives the final plus.
            val foldedElement = modifiedRight[element.key]
            if (foldedElement != null) {
                modifiedRight = modifiedRight.minusKey(element.key)
                acc + element.T()
            } else {
                acc + if (isNewCoroutine) element.copyForChild() else element
            }
        } else {
            acc + element
        }
    }
    // Right-hand copyable elements are always copied, whatever isNewCoroutine is.
    if (rightHasCopyable) {
        modifiedRight = modifiedRight.fold<CoroutineContext>(EmptyCoroutineContext) { acc, element ->
            if (element is CopyableThreadContextElement<*>) {
                acc + element.copyForChild()
            } else {
                acc + element
            }
        }
    }

    return folded + modifiedRight
}

// Context for a new coroutine; Dispatchers.Default is added when no interceptor is set
fun CoroutineScope.newCoroutineContext(context: CoroutineContext): CoroutineContext {
    val combined = a(coroutineContext, context, true)
    // The identity check avoids re-adding Default when combined is exactly Default.
    return if (combined !== Dispatchers.Default && combined[ContinuationInterceptor] == null)
        combined + Dispatchers.Default else combined
}

// Adds appendContext to this context without copying elements for a new coroutine
fun CoroutineContext.c(appendContext: CoroutineContext): CoroutineContext {
    val foldContext = appendContext
    // Only appendContext is checked. Copyable elements found only in this context take the plain
    // plus.
    val hasCopyableElement = foldContext.fold(false) { result, element -> result || element is CopyableThreadContextElement<*> }
    if (!hasCopyableElement) {
        return this + foldContext
    }
    // With false, the left's unmatched copyable elements are kept as they are.
    return a(this, foldContext, false)
}

internal fun updateUndispatchedCompletion(continuation: Continuation<*>, context: CoroutineContext, oldValue: Any?): UndispatchedCoroutine<*>? {
    // Only stack frames can be walked through callerFrame.
    if (continuation !is CoroutineStackFrame) return null
    // Only a context carrying the undispatched marker can have an undispatched completion
    if (context[UndispatchedMarker] == null) return null

    var continuation0: CoroutineStackFrame = continuation
    var undispatchedCompletion: UndispatchedCoroutine<*>? = null
    var result: UndispatchedCoroutine<*>? = null
    while (true) {
        // The walk up the caller frames stops at a dispatched coroutine
        if (continuation0 is DispatchedCoroutine<*>) {
            // A dispatched coroutine ends the search. The walk breaks as soon as one is found, so
            // this always returns null.
            return undispatchedCompletion
        }
        // When no caller frame remains, result stays null.
        continuation0 = continuation0.callerFrame ?: break
        if (continuation0 is UndispatchedCoroutine<*>) {
            undispatchedCompletion = continuation0
            result = undispatchedCompletion
            break
        }
    }
    // Found UndispatchedCoroutine, save the thread context into it
    result ?: return result
    // The ancestor's afterResume will restore this old value.
    result.saveThreadContext(context, oldValue)
    return result
}
