package com.example.irealitka.ui.client
// PLACEHOLDER (to be replaced)
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
@Composable
fun ClientListScreen(viewModel: ClientListViewModel, onClientClick: (Long) -> Unit, onAddClient: () -> Unit, onLogout: () -> Unit) { Text("Klienti") }
