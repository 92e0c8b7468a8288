/*
 * Holds one coroutine dispatcher for the main looper, built once when the object is initialized.
 * createMainHandler chooses how to build an asynchronous Handler depending on the API level. Any
 * failure while building the dispatcher is swallowed, and mainDispatcher is then null.
 */
package app.mainthread

import android.os.Build
import android.os.Handler
import android.os.Looper
import android.view.Choreographer
import androidx.annotation.VisibleForTesting

object MainHandlerHolder {

    @Volatile
    private var choreographer: Choreographer? = null

    /**
     * runCatching turns any exception from looper access or reflection into null.
     */
    private val mainDispatcher: HandlerDispatcher? = runCatching {
        MainHandlerDispatcher(
                Looper.getMainLooper().createMainHandler(),
        )
    }.getOrNull()

    // Creates an asynchronous Handler for this looper, falling back to a plain one
    // when the async constructor is not available.
    @JvmStatic
    @VisibleForTesting
    fun Looper.createMainHandler(): Handler =
            if (Build.VERSION.SDK_INT >= 28) {
                // On API 28 and higher, the static Handler.createAsync is called reflectively;
                // exceptions from it propagate to the caller.
                Handler::class.java.getDeclaredMethod("createAsync", Looper::class.java)
                        .invoke(null, this)
            } else {
                try {
                    // Below API 28, the constructor taking (Looper, Callback, Boolean) is used
                    // with async set to true. Only NoSuchMethodException falls back to a plain
                    // Handler.
                    Handler::class.java.getDeclaredConstructor(
                            Looper::class.java,
                            Handler.Callback::class.java,
                            Boolean::class.javaPrimitiveType,
                    )
                            .run { newInstance(this@createMainHandler, null, true) }
                } catch (e: NoSuchMethodException) {
                    Handler(this)
                }
            } as Handler

}
