/*
 * Passes any caller-supplied text to the snackbar host and suspends until that snackbar is
 * dismissed.
 */
package com.example.irealitka.ui.auth

import androidx.compose.material3.SnackbarHostState

suspend fun showSnackbarMessage(
    snackbarHostState: SnackbarHostState,
    message: String
) {
    snackbarHostState.showSnackbar(message = message)
}
