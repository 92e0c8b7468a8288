/*
 * Parses each recognized barcode's raw value as a StudentLoginQrcode with Gson and posts the
 * outcome to the view model's state with postValue. Success is posted for the first code that
 * parses. If none parse and the list was non-empty, Loading is posted instead, and an empty list
 * posts nothing.
 */
package com.youdao.homework_student.qrscan

import com.google.gson.Gson
import com.google.gson.JsonSyntaxException
import com.google.mlkit.vision.barcode.common.Barcode
import logging.Logger
import scan.QrScanViewModel

class OnBarcodesRecognizedCoroutine(
    private val barcodes: List<Barcode>,
    private val viewModel: QrScanViewModel
) {
    fun process() {
        for (barcode in barcodes) {
            try {
                // The first barcode whose raw value converts without throwing JsonSyntaxException wins, and the
                // return skips any remaining barcodes.
                val studentLoginQrcode = Gson().fromJson(barcode.rawValue, StudentLoginQrcode::class.java)
                viewModel.state.postValue(ScanState.Success(studentLoginQrcode))
                return
            } catch (e: JsonSyntaxException) {
                Logger.warn(e, "parse student qr code")
            }
        }
        if (barcodes.isNotEmpty()) {
            viewModel.state.postValue(ScanState.Loading)
        }
    }
}
