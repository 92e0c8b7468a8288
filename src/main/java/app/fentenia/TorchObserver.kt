/*
 * Writes each torch state it observes to the debug log; a null state is printed as "null".
 */
package app.fentenia

import android.util.Log
import androidx.lifecycle.Observer

/** Logs the torch turning on (1) and off (0). */
class TorchObserver : Observer<Int> {
    override fun onChanged(state: Int?) {
        Log.d("ScanView", "torch state: $state")
    }
}
