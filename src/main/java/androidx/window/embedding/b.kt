/*
 * Forwards static calls to EmbeddingBackend: a returns the backend for a context, b installs a
 * decorator override and c resets the backend. All three are marked restricted to library use.
 */
package androidx.window.embedding

import android.content.Context

import androidx.annotation.RestrictTo

object b {
    @RestrictTo(RestrictTo.Scope.LIBRARY)
    @JvmStatic
    fun a(context: Context): EmbeddingBackend {
        return EmbeddingBackend.getInstance(context)
    }

    @RestrictTo(RestrictTo.Scope.LIBRARY_GROUP)
    @JvmStatic
    fun b(decorator: EmbeddingBackendDecorator) {
        EmbeddingBackend.overrideDecorator(decorator)
    }

    @RestrictTo(RestrictTo.Scope.LIBRARY_GROUP)
    @JvmStatic
    fun c() {
        EmbeddingBackend.reset()
    }
}
