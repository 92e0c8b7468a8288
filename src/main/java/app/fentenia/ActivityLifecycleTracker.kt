/*
 * Serves as LifecycleOwner by passing on whichever activity lifecycle was last attached.
 */
package app.fentenia

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner

/** The lifecycle of the activity the plugin is attached to, for the scanner views it creates. */
class ActivityLifecycleTracker : LifecycleOwner {
    private var tracked: Lifecycle? = null

    fun attach(lifecycle: Lifecycle?) {
        tracked = lifecycle
    }

    /**
     * Throws until attach gives a lifecycle, and again after attach(null).
     */
    override fun getLifecycle(): Lifecycle = tracked ?: throw IllegalStateException("No activity attached")
}
