package com.youdao.homework_student.qrscan

import android.annotation.SuppressLint
import androidx.camera.core.ImageAnalysis
import androidx.camera.core.ImageProxy
import androidx.lifecycle.viewModelScope
import c3.i_2
import com.google.mlkit.vision.barcode.internal.BarcodeScannerImpl
import com.google.mlkit.vision.barcode.internal.e
import f6.o0_2
import kotlinx.coroutines.launch
import scan.QrScanViewModel

class BarcodeAnalyzer(private val viewModel: QrScanViewModel) : ImageAnalysis.Analyzer {

    private val scanner: BarcodeScannerImpl = run {
        val builder = e3.b.a_2()
        builder.b()
        val options = builder.a()
        i_2.c().a(e::class.java).a(options)
    }

    @SuppressLint("UnsafeOptInUsageError")
    override fun analyze(imageProxy: ImageProxy) {
        imageProxy.image?.let { image ->
            val inputImage =
                f3.a_2.a(image, imageProxy.imageInfo.rotationDegrees)
            // Only this callback closes the proxy. Until it is closed, CameraX delivers no further
            // frames to this analyzer.
            scanner.process(inputImage)
                .d { barcodes ->
                    viewModel.viewModelScope.launch(o0_2.a()) {
                        // Results are emitted from a coroutine in the view model's scope, so
                        // emission is not tied to the analyzer thread.
                        viewModel.qrcodes.emit(barcodes)
                    }
                }
                .c { }
                .b {
                    imageProxy.close()
                }
        }
    }
}
