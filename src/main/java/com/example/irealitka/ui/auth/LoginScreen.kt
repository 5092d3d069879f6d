package com.example.irealitka.ui.auth
// PLACEHOLDER (to be replaced)
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
@Composable
fun LoginScreen(viewModel: LoginViewModel, userPreferences: com.example.irealitka.preferences.UserPreferences, onLoginSuccess: () -> Unit) { Text("Přihlášení") }
