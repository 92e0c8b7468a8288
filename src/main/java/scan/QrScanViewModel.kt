/*
 * Barcode lists come in through qrcodes and are collected in a coroutine that init starts on
 * viewModelScope; each list goes with this view model to OnBarcodesRecognizedCoroutine.process.
 * qrcodes has no replay or buffer, so an emit waits until the collector takes the list. state
 * starts at Idle and is shown to observers as the read-only scanState.
 */
package scan

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.google.mlkit.vision.barcode.common.Barcode
import com.youdao.homework_student.qrscan.OnBarcodesRecognizedCoroutine
import com.youdao.homework_student.qrscan.ScanState
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.launch

/** Takes the barcodes of each analysed frame and turns them into the scan's state. */
class QrScanViewModel : ViewModel() {
    val qrcodes = MutableSharedFlow<List<Barcode>>()

    val state = MutableLiveData<ScanState>(ScanState.Idle)

    val scanState: LiveData<ScanState>
        get() = state

    init {
        viewModelScope.launch {
            qrcodes.collect { OnBarcodesRecognizedCoroutine(it, this@QrScanViewModel).process() }
        }
    }
}
