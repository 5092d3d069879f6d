package com.example.irealitka.ui.components
// PLACEHOLDER (to be replaced)
import android.net.Uri
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
@Composable
fun CameraCapture(mode: CaptureMode, onPhotoSuccess: (Uri) -> Unit, onVideoSuccess: (Uri) -> Unit, onClose: () -> Unit) { Text("camera") }
