/*
 * Runs ML Kit barcode detection on each camera frame CameraX hands to analyze and pushes every
 * detected list, empty ones included, into the view model's qrcodes flow from its scope; a frame
 * is released only once detection on it finishes.
 */
package com.youdao.homework_student.qrscan

import android.annotation.SuppressLint
import androidx.camera.core.ImageAnalysis
import androidx.camera.core.ImageProxy
import androidx.lifecycle.viewModelScope
import com.google.mlkit.vision.barcode.BarcodeScanner
import com.google.mlkit.vision.barcode.BarcodeScannerOptions
import com.google.mlkit.vision.barcode.BarcodeScanning
import com.google.mlkit.vision.common.InputImage
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import scan.QrScanViewModel

class BarcodeAnalyzer(private val viewModel: QrScanViewModel) : ImageAnalysis.Analyzer {

    /**
     * Built once per analyzer with all potential barcodes enabled, so one client serves every
     * frame.
     */
    private val scanner: BarcodeScanner = run {
        val builder = BarcodeScannerOptions.Builder()
        builder.enableAllPotentialBarcodes()
        val options = builder.build()
        BarcodeScanning.getClient(options)
    }

    @SuppressLint("UnsafeOptInUsageError")
    override fun analyze(imageProxy: ImageProxy) {
        imageProxy.image?.let { image ->
            val inputImage =
                InputImage.fromMediaImage(image, imageProxy.imageInfo.rotationDegrees)
            scanner.process(inputImage)
                .addOnSuccessListener { barcodes ->
                    viewModel.viewModelScope.launch(Dispatchers.Default) {
                        viewModel.qrcodes.emit(barcodes)
                    }
                }
                .addOnFailureListener { }
                .addOnCompleteListener {
                    // Closed on completion, after success or failure; until then CameraX sends no
                    // newer frame to this analyzer.
                    imageProxy.close()
                }
        }
    }
}
