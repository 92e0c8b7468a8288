package com.youdao.homework_student.qrscan

import com.google.gson.Gson
import com.google.gson.p_2
import logging.Logger
import scanner.Barcode
import viewmodel.QrScanViewModel

class OnBarcodesRecognizedCoroutine(
    private val barcodes: List<Barcode>,
    private val viewModel: QrScanViewModel
) {
    fun process() {
        for (barcode in barcodes) {
            try {
                // The first barcode whose raw value converts without throwing p_2 wins, and the
                // return skips any remaining barcodes.
                val studentLoginQrcode = Gson().b(StudentLoginQrcode::class.java, barcode.rawValue)
                viewModel.state.postValue(ScanState.Success(studentLoginQrcode))
                return
            } catch (e: p_2) {
                Logger.warn(e, "parse student qr code")
            }
        }
        // Loading is posted only when every barcode failed. An empty list posts nothing.
        if (barcodes.isNotEmpty()) {
            viewModel.state.postValue(ScanState.Loading)
        }
    }
}
