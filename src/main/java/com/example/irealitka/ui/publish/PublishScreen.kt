package com.example.irealitka.ui.publish
// PLACEHOLDER (to be replaced)
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import com.example.irealitka.IRealitkaApp
@Composable
fun PublishScreen(app: IRealitkaApp, onLogout: () -> Unit) { Text("Publikovat") }
