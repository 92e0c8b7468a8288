/*
 * The cached value has three states: this means "not looked up yet", a Method means found, and
 * null means unavailable. A failed lookup is therefore cached and never retried. On other API
 * levels the exception is ignored here.
 */
package app.mainthread

import android.os.Build
import java.lang.reflect.Method
import java.lang.reflect.Modifier
import kotlin.coroutines.AbstractCoroutineContextElement
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineExceptionHandler

// On API 26 and 27, hands coroutine exceptions to the platform's uncaught-exception
// pre-handler, which is looked up once by reflection and cached.
class UncaughtExceptionPreHandler: AbstractCoroutineContextElement(CoroutineExceptionHandler), CoroutineExceptionHandler {

    @Volatile
    private var _preHandler: Any? = this

    override fun handleException(context: CoroutineContext, exception: Throwable) {
        if (Build.VERSION.SDK_INT in 26..27) {
            val preHandler = if (_preHandler === this) {
                try {
                    val method = Thread::class.java.getDeclaredMethod("getUncaughtExceptionPreHandler")
                    // A method that is not public and static is treated like a missing one and
                    // cached as null.
                    if (Modifier.isPublic(method.modifiers) && Modifier.isStatic(method.modifiers))
                        method
                    else null
                } catch (_: Throwable) {
                    null
                }
               .also { _preHandler = it }
            } else (_preHandler as Method?)

            // Invoked with a null receiver because it is static. A non-handler result becomes
            // null, and nothing is reported.
            val handler = preHandler?.invoke(null) as? Thread.UncaughtExceptionHandler

            handler?.uncaughtException(Thread.currentThread(), exception)
        }
    }
}
