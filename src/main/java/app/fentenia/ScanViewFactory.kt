/*
 * Builds one ScanView per platform view request, handing each one the creation arguments, the
 * shared messenger and the lifecycle supplier.
 */
package app.fentenia

import android.content.Context
import androidx.lifecycle.LifecycleOwner
import com.youdao.paper_scan.ScanView
import io.flutter.plugin.common.BinaryMessenger
import io.flutter.plugin.platform.PlatformView
import io.flutter.plugin.platform.PlatformViewFactory

/** Creates the scanner views the Dart side asks for as paper_scan/scanView. */
class ScanViewFactory(
    private val messenger: BinaryMessenger,
    private val lifecycleCallback: () -> LifecycleOwner
) : PlatformViewFactory() {
    /**
     * The arguments must be a map. Any other value, null included, makes the cast throw.
     */
    @Suppress("UNCHECKED_CAST")
    override fun create(context: Context, viewId: Int, args: Any?): PlatformView =
        ScanView(context, viewId, args as Map<String?, Any?>, messenger, lifecycleCallback)
}
