/*
 * Launches the system camera for one still image or one video and hands the captured Uri to
 * fireAttachFileEvent. Each request first checks the CAMERA permission through permissionsRequest.
 * When the permission is missing, the requested types wait in pendingRequest until the permission
 * callback either opens the camera or reports a dialog event. cameraFileSaver creates the output
 * file before the launch, and the result callback reads that same saver state, so the file must
 * stay recorded between launch and result.
 */
package com.daldario.cloud.ui.services

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.os.Build
import android.provider.MediaStore
import android.util.Log
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.fragment.app.Fragment
import com.daldario.cloud.core.utils.EventListener
import com.daldario.cloud.integration.core.PermissionsDialogEvent

@Deprecated("Will be removed in a future release")
internal class CameraLauncherService(
    fragment: Fragment,
    eventListenerProvider: (() -> EventListener),
    private val permissionsRequest: PermissionsRequest
) : AbstractAttachService(fragment, eventListenerProvider), CameraLauncher {
    companion object {
        private const val API_REQUIRED = Build.VERSION_CODES.Q
        private const val LOG_TAG = "CameraLauncherService"
        private val PERMISSIONS_REQUIRED = arrayOf(Manifest.permission.CAMERA)
    }

    /**
     * Holds the file and Uri of the capture in flight. Each launch overwrites them, and both the
     * result callback and a cancelled capture clear them through deleteCapturedFile.
     */
    private var cameraFileSaver: CameraFileSaver = DefaultCameraFileSaver(fragment.requireContext())
    /**
     * Assigned only when the permission is missing, holding the requested types until
     * checkPermissionsAndOpenCameraResult runs.
     */
    private var pendingRequest: PendingRequest? = null
    /**
     * Registered while the service is constructed, because AndroidX only accepts result
     * registrations before the fragment is started. A result code other than RESULT_OK, such as a
     * cancelled capture, attaches nothing and deletes the file made for the capture.
     */
    private var cameraLauncher: ActivityResultLauncher<Intent> = fragment
        .registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result ->
            if (result.resultCode != Activity.RESULT_OK) {
                cameraFileSaver.deleteCapturedFile()
                return@registerForActivityResult
            }
            /* prefer the Uri the capture was requested with; fall back to the
               Uri returned in the intent result when none was created.
             */
            cameraFileSaver.capturedUri?.let {
                // A file created by this service is deleted once the attachment is read. A Uri
                // taken from the result intent is not tracked here, so it is never deleted.
                fireAttachFileEvent(
                    it,
                    onAttach = {
                        cameraFileSaver.deleteCapturedFile()
                    }
                )
            } ?: result.data?.data?.let { data ->
                fireAttachFileEvent(
                    data
                )
            }
        }

    override fun captureImage(imageTypes: Array<String>) {
        checkPermissionsAndOpenCamera(imageTypes, emptyArray())
    }

    override fun captureVideo(videoTypes: Array<String>) {
        checkPermissionsAndOpenCamera(emptyArray(), videoTypes)
    }

    /**
     * Exactly one of the two arrays is expected to be non-empty: captureImage fills only the
     * images and captureVideo only the videos, and openCamera rejects any other mix.
     */
    private fun checkPermissionsAndOpenCamera(
        imageTypes: Array<String>,
        videoTypes: Array<String>
    ) {
        if (permissionsRequest.hasPermissions(PERMISSIONS_REQUIRED).not()) {
            // Stored before the request because the grant arrives later through the callback,
            // which has no other record of what was asked for.
            pendingRequest = PendingRequest(imageTypes, videoTypes)
            permissionsRequest.requestPermissions(PERMISSIONS_REQUIRED, ::checkPermissionsAndOpenCameraResult)
            return
        }
        openCamera(imageTypes, videoTypes)
    }

    private fun checkPermissionsAndOpenCameraResult(granted: Boolean) {
        if (granted) {
            // With no pending request, both arrays fall back to empty, which openCamera rejects
            // and logs instead of launching.
            openCamera(pendingRequest?.imageTypes ?: emptyArray(), pendingRequest?.videoTypes ?: emptyArray())
            pendingRequest = null
        } else {
            // On refusal the camera stays closed, and only the listener is told, with the camera
            // permission listed as required.
            eventListenerProvider()?.handleEvent(
                "cameraPermissionDialog",
                PermissionsDialogEvent(requiredPermissions = PERMISSIONS_REQUIRED)
            )
        }
    }

    private fun openCamera(imageTypes: Array<String>, videoTypes: Array<String>) {
        try {
            val isImageTypesEmpty = imageTypes.isEmpty()
            val isVideoTypesEmpty = videoTypes.isEmpty()
            // For example, captureImage(arrayOf("image/jpeg")) leaves only the image types
            // non-empty, so the third branch launches an image capture. Two empty arrays hit the
            // first branch.
            when {
                isImageTypesEmpty && isVideoTypesEmpty -> throw IllegalArgumentException("No media types provided")
                isImageTypesEmpty.not() && isVideoTypesEmpty.not() -> throw IllegalArgumentException(
                    "Cannot open camera for both image and video simultaneously"
                )

                isImageTypesEmpty.not() && isVideoTypesEmpty -> {
                    launchImageCapture(imageTypes)
                }

                isImageTypesEmpty && isVideoTypesEmpty.not() -> {
                    launchVideoCapture(videoTypes)
                }
            }
        } catch (e: Exception) {
            // The argument errors above and exceptions from building or launching the intent end
            // here and are only logged, so the caller sees no exception and no attach event
            // follows.
            Log.e(LOG_TAG, "Error opening camera", e)
        }
    }

    private fun launchVideoCapture(videoTypes: Array<String>) {
        val videoIntent = Intent(MediaStore.ACTION_VIDEO_CAPTURE).apply {
            // The file is created before the launch so the camera app writes into it through
            // EXTRA_OUTPUT. The result callback then finds the same Uri in
            // cameraFileSaver.capturedUri.
            val videoFile = cameraFileSaver.createCapturedFile(DefaultCameraFileSaver.CAMERA_VIDEO_CONFIG)
            putExtra(MediaStore.EXTRA_OUTPUT, videoFile)
        }
        cameraLauncher.launch(videoIntent)
    }

    private fun launchImageCapture(imageTypes: Array<String>) {
        val imageIntent = Intent(MediaStore.ACTION_IMAGE_CAPTURE).apply {
            val imageFile = cameraFileSaver.createCapturedFile(DefaultCameraFileSaver.CAMERA_IMAGE_CONFIG)
            putExtra(MediaStore.EXTRA_OUTPUT, imageFile)
        }
        cameraLauncher.launch(imageIntent)
    }

    private data class PendingRequest(
        val imageTypes: Array<String>,
        val videoTypes: Array<String>,
    )
}
