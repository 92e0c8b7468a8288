/*
 * States the scan view model reports; only Success carries the student.
 */
package com.youdao.homework_student.qrscan

sealed class ScanState {

    data class Success(
        val student: StudentLoginQrcode,
    ) : ScanState()

    object Loading : ScanState()

    object Idle : ScanState()
}
