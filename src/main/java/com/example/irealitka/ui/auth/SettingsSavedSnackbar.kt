/*
 * Shows a fixed confirmation snackbar once settings are saved, suspending the caller until the
 * snackbar is dismissed.
 */
package com.example.irealitka.ui.auth

import androidx.compose.material3.SnackbarHostState

suspend fun showSettingsSavedSnackbar(snackbarHostState: SnackbarHostState) {
    snackbarHostState.showSnackbar(message = "Nastavení uloženo")
}
