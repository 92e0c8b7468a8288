/*
 * Hosts the camera scan screen and returns a QrcodeResult to its caller under the extra
 * "result_qr_code". onCreate starts scanning at once when the camera permission is held, or else
 * requests it while a description dialog is shown, and the permission callback then starts
 * scanning or finishes. Scanning binds preview and barcode analysis to this activity's lifecycle
 * and observes scanState: Success finishes with the student and Loading shows a loading dialog.
 * Every exit uses RESULT_OK, so callers tell outcomes apart only by the QrcodeResult fields.
 */
package com.youdao.homework_student.qrscan

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Bundle
import android.view.View
import androidx.activity.result.contract.ActivityResultContracts
import androidx.activity.viewModels
import androidx.appcompat.app.AppCompatActivity
import androidx.camera.core.CameraSelector
import androidx.camera.core.ImageAnalysis
import androidx.camera.core.Preview
import androidx.camera.lifecycle.ProcessCameraProvider
import androidx.core.content.ContextCompat
import com.google.common.util.concurrent.ListenableFuture
import com.youdao.homework_student.R
import databinding.QrScanBinding
import app.dialog.MessageDialogFragment
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.asExecutor
import logging.Logger
import scan.LoadingDialogFragment
import scan.QrScanViewModel

class QrScanActivity : AppCompatActivity(), View.OnClickListener {

    private lateinit var binding: QrScanBinding

    private var progressDialog: LoadingDialogFragment? = null

    private var permissionDialog: MessageDialogFragment? = null

    //相机权限
    private val permissionLauncher =
        registerForActivityResult(ActivityResultContracts.RequestMultiplePermissions()) { results ->
            permissionDialog?.dismiss()
            permissionDialog = null
            // Scanning starts only when every requested permission was granted; any denial ends
            // the screen with permission set to false.
            val granted = results.all { it.value }
            if (granted) {
                setupScanner()
            } else {
                setFailedResult(false)
            }
        }

    private val viewModel by viewModels<QrScanViewModel>()

    private fun setupScanner() {
        val future = ProcessCameraProvider.getInstance(this)
        // bindCamera runs on the main thread once the provider future completes, so its get() call
        // returns without blocking.
        val listener = Runnable { bindCamera(future, this) }
        future.addListener(listener, ContextCompat.getMainExecutor(this))

        val result = viewModel.scanState
        // The observer is tied to this activity's lifecycle; Idle leaves the screen unchanged.
        result.observe(this) {
            when {
                it is ScanState.Success -> {
                    setSuccessedResult(it.student)
                }
                it == ScanState.Loading -> {
                    showLoadingDialog()
                }
                it == ScanState.Idle -> {
                    //do nothing
                }
            }
        }
        binding.regionView.startScan()
        binding.tvCancelScan.setOnClickListener(this)
    }

    override fun onClick(v: View?) {
        // Cancel reports permission as true with no qrcode, which separates it from a denied
        // permission.
        if (v?.id == R.id.tv_cancel_scan) {
            //取消扫码
            setFailedResult(true)
        }
    }

    private fun setSuccessedResult(student: StudentLoginQrcode) {
        val intent = Intent()
        intent.putExtra("result_qr_code", QrcodeResult(true, student))
        setResult(Activity.RESULT_OK, intent)
        finish()
    }

    private fun setFailedResult(permission: Boolean) {
        val intent = Intent()
        intent.putExtra("result_qr_code", QrcodeResult(permission, null))
        setResult(Activity.RESULT_OK, intent)
        finish()
    }

    private fun showLoadingDialog() {
        // Returns early if a dialog from an earlier Loading state is still showing, so repeated
        // Loading updates show one dialog.
        val isShowing = progressDialog?.dialog?.isShowing ?: false
        if (isShowing) {
            return
        }

        LoadingDialogFragment().also {
            // Showing after the state is saved would make the fragment manager throw, so in that
            // case the dialog is skipped and not recorded.
            if (!supportFragmentManager.isStateSaved) {
                it.show(supportFragmentManager, null)
                progressDialog = it
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = QrScanBinding.inflate(layoutInflater)
        setContentView(binding.root)

        // Request camera permissions
        if (CAMERA_PERMISSIONS.all {
                ContextCompat.checkSelfPermission(
                    baseContext,
                    it
                ) == PackageManager.PERMISSION_GRANTED
            }) {
            setupScanner()
        } else {
            permissionLauncher.launch(CAMERA_PERMISSIONS)
            // The description dialog is shown at the same time as the system request and is
            // dismissed in the permission callback.
            permissionDialog = MessageDialogFragment.instance(
                descriptionRes = R.string.camera_permission_dialog_description
            )
            permissionDialog?.show(supportFragmentManager, null)
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        progressDialog = null
    }

    companion object {
        private val CAMERA_PERMISSIONS = arrayOf(Manifest.permission.CAMERA)

        private fun bindCamera(
            cameraProviderFuture: ListenableFuture<ProcessCameraProvider>,
            activity: QrScanActivity
        ) {
            val cameraProvider: ProcessCameraProvider = cameraProviderFuture.get()
            val preview: Preview = Preview.Builder().build().also {
                it.setSurfaceProvider(activity.binding.previewView.surfaceProvider)
            }
            // Keep-only-latest drops frames that arrive while the analyzer still holds one, so
            // detection works on the most recent frame instead of a queue.
            val imageAnalysis: ImageAnalysis = ImageAnalysis.Builder()
                .setBackpressureStrategy(ImageAnalysis.STRATEGY_KEEP_ONLY_LATEST)
                .build()
                .also {
                    it.setAnalyzer(Dispatchers.Default.asExecutor(), BarcodeAnalyzer(activity.viewModel))
                }

            // Select back camera as a default
            val cameraSelector = CameraSelector.DEFAULT_BACK_CAMERA

            // Any earlier binding is removed first so a repeated setup does not bind use cases
            // twice; a binding failure is only logged and the screen stays open without a camera.
            try {
                // Unbind use cases before rebinding
                cameraProvider.unbindAll()

                // Bind use cases to camera
                cameraProvider.bindToLifecycle(
                    activity, cameraSelector, preview, imageAnalysis
                )
            } catch (exc: Exception) {
                Logger.error(exc, "Use case binding failed")
            }
        }
    }
}
