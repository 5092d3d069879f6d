package com.example.irealitka.ui.client
// PLACEHOLDER (to be replaced)
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
@Composable
fun ClientAddEditScreen(viewModel: ClientAddEditViewModel, clientId: Long?, onNavigateBack: () -> Unit) { Text("Klient") }
