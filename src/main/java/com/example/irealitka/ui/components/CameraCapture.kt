/*
 * Binds a CameraX preview plus either an image or a video use case to the current lifecycle, and
 * writes results into the app's files directory. A DisposableEffect gets the process camera
 * provider asynchronously and binds on the main executor. takePhoto and toggleRecording then use
 * the remembered use cases, and their callbacks report through the success lambdas or the error
 * text. A shared active flag, cleared on dispose, keeps late callbacks from delivering results
 * after the screen has gone. Dispose also stops any recording and unbinds the camera.
 */
package com.example.irealitka.ui.components

import android.content.Context
import android.net.Uri
import androidx.camera.core.CameraSelector
import androidx.camera.core.ImageCapture
import androidx.camera.core.ImageCaptureException
import androidx.camera.core.Preview
import androidx.camera.lifecycle.ProcessCameraProvider
import androidx.camera.video.FileOutputOptions
import androidx.camera.video.Recorder
import androidx.camera.video.Recording
import androidx.camera.video.VideoCapture
import androidx.camera.video.VideoRecordEvent
import androidx.camera.view.PreviewView
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.safeDrawingPadding
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.CameraAlt
import androidx.compose.material.icons.filled.Close
import androidx.compose.material.icons.filled.Stop
import androidx.compose.material.icons.filled.Videocam
import androidx.compose.material3.FloatingActionButton
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp
import androidx.compose.ui.viewinterop.AndroidView
import androidx.core.content.ContextCompat
import androidx.lifecycle.compose.LocalLifecycleOwner
import java.io.File

/**
 * Full-screen CameraX capture: a preview with one control that takes a photo (PHOTO, PANORAMA) or
 * starts and stops a video with sound (VIDEO). Each result is a file under files/media, handed on
 * as a `file:` Uri. A camera that cannot be bound is reported as text over the preview.
 */
@Composable
fun CameraCapture(mode: CaptureMode, onPhotoSuccess: (Uri) -> Unit, onVideoSuccess: (Uri) -> Unit, onClose: () -> Unit) {
    val context = LocalContext.current
    val lifecycleOwner = LocalLifecycleOwner.current
    // The main executor runs the provider listener and all capture callbacks on the main thread,
    // so they can write Compose state directly.
    val executor = remember(context) { ContextCompat.getMainExecutor(context) }
    val previewView = remember(context) { PreviewView(context) }
    // The use cases are remembered without keys, so the same instances survive recomposition and
    // are rebound when the effect reruns.
    val imageCapture = remember { ImageCapture.Builder().build() }
    val videoCapture = remember { VideoCapture.withOutput(Recorder.Builder().build()) }
    var recording by remember { mutableStateOf<Recording?>(null) }
    var error by remember { mutableStateOf<String?>(null) }
    // Results and bindings that arrive after the screen has left are dropped.
    val active = remember { booleanArrayOf(true) }

    DisposableEffect(lifecycleOwner, mode) {
        // The effect reruns when mode or lifecycle owner changes, after onDispose has cleared this
        // same array, so the flag must be set again here.
        active[0] = true
        // This is set only once the listener has bound. If dispose comes first it stays null, and
        // the listener sees active as false and does not bind.
        var provider: ProcessCameraProvider? = null
        try {
            val future = ProcessCameraProvider.getInstance(context)
            future.addListener({
                try {
                    if (!active[0]) return@addListener
                    provider = future.get().apply {
                        // Clears whatever the provider had bound before, so only this preview and
                        // capture pair is active.
                        unbindAll()
                        val preview = Preview.Builder().build().also { it.setSurfaceProvider(previewView.surfaceProvider) }
                        // Only one capture use case is bound. VIDEO binds videoCapture, while
                        // PHOTO and PANORAMA bind imageCapture, matching what the shutter button
                        // calls.
                        val capture = if (mode == CaptureMode.VIDEO) videoCapture else imageCapture
                        bindToLifecycle(lifecycleOwner, CameraSelector.DEFAULT_BACK_CAMERA, preview, capture)
                    }
                } catch (e: Exception) {
                    // This covers failures of future.get and of binding; the outer catch covers
                    // getInstance throwing synchronously.
                    error = "Kameru nelze spustit: ${e.message}"
                }
            }, executor)
        } catch (e: Exception) {
            error = "Kameru nelze spustit: ${e.message}"
        }
        onDispose {
            active[0] = false
            // Stopping makes the recorder finalize later, but active is already false, so the
            // Finalize handler does not call onVideoSuccess.
            recording?.stop()
            provider?.unbindAll()
        }
    }

    fun takePhoto() {
        val file = mediaFile(context, "IMG_", ".jpg")
        imageCapture.takePicture(
            ImageCapture.OutputFileOptions.Builder(file).build(),
            executor,
            object : ImageCapture.OnImageSavedCallback {
                override fun onImageSaved(output: ImageCapture.OutputFileResults) {
                    // The file has been written by now either way; the Uri is handed on only while
                    // the screen is still active.
                    if (active[0]) onPhotoSuccess(Uri.fromFile(file))
                }

                override fun onError(exception: ImageCaptureException) {
                    error = "Snímek se nepodařilo uložit: ${exception.message}"
                }
            }
        )
    }

    fun toggleRecording() {
        // A running recording is stopped and cleared, and because let is inline, the return leaves
        // toggleRecording itself. The file is still delivered later through the Finalize event.
        recording?.let {
            it.stop()
            recording = null
            return
        }
        val file = mediaFile(context, "VID_", ".mp4")
        try {
            // Any exception from preparing or starting leaves recording null and shows the
            // message.
            recording = videoCapture.output
                .prepareRecording(context, FileOutputOptions.Builder(file).build())
                .withAudioEnabled()
                .start(executor) { event ->
                    if (event is VideoRecordEvent.Finalize) {
                        // Finalize ends every recording, whether it was stopped by the button, by
                        // dispose or by an error, so the state is cleared here as well.
                        recording = null
                        if (event.hasError()) error = "Nahrávání selhalo (${event.error})"
                        else if (active[0]) onVideoSuccess(Uri.fromFile(file))
                    }
                }
        } catch (e: Exception) {
            error = "Nahrávání nelze spustit: ${e.message}"
        }
    }

    Box(
        modifier = Modifier
            .fillMaxSize()
            .background(Color.Black)
    ) {
        // The factory returns the remembered PreviewView, the same view whose surface provider the
        // Preview use case draws into.
        AndroidView(factory = { previewView }, modifier = Modifier.fillMaxSize())
        Box(
            modifier = Modifier
                .fillMaxSize()
                .safeDrawingPadding()
        ) {
            if (mode == CaptureMode.PANORAMA) {
                Box(Modifier.align(Alignment.TopCenter).padding(top = 48.dp)) { panoramaHint() }
            }
            IconButton(onClick = onClose, modifier = Modifier.align(Alignment.TopStart).padding(8.dp)) {
                Icon(Icons.Default.Close, contentDescription = "Zavřít", tint = Color.White)
            }
            error?.let {
                Text(it, color = Color.White, modifier = Modifier.align(Alignment.Center).padding(16.dp))
            }
            FloatingActionButton(
                onClick = { if (mode == CaptureMode.VIDEO) toggleRecording() else takePhoto() },
                modifier = Modifier.align(Alignment.BottomCenter).padding(32.dp)
            ) {
                // The Stop icon takes precedence while recording; otherwise the icon follows the
                // mode.
                when {
                    recording != null -> Icon(Icons.Default.Stop, contentDescription = "Zastavit")
                    mode == CaptureMode.VIDEO -> Icon(Icons.Default.Videocam, contentDescription = "Nahrát video")
                    else -> Icon(Icons.Default.CameraAlt, contentDescription = "Vyfotit")
                }
            }
        }
    }
}

/** A new file in the app's files/media directory, named by prefix and capture time. */
private fun mediaFile(context: Context, prefix: String, suffix: String): File {
    // The result of mkdirs is ignored. It creates the directory on first use and does nothing once
    // the directory exists.
    val dir = File(context.filesDir, "media").apply { mkdirs() }
    // Names take the form IMG_<milliseconds>.jpg or VID_<milliseconds>.mp4; for example, a capture
    // at 1000 ms since the epoch gives IMG_1000.jpg.
    return File(dir, "$prefix${System.currentTimeMillis()}$suffix")
}
