/*
 * Reads plugin.lifecycleTracker at each call rather than once, so every view gets the tracker as
 * it is at that moment.
 */
package app.fentenia

import androidx.lifecycle.LifecycleOwner

/** Hands a scanner view the lifecycle of the activity the plugin is attached to. */
class ScanViewCallbacks(private val plugin: FenteNiaPlugin) : () -> LifecycleOwner {
    override fun invoke(): LifecycleOwner = plugin.lifecycleTracker
}
