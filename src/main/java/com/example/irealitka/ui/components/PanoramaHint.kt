/*
 * Holds a composable lambda that shows a fixed Czech panorama instruction in white, body-large
 * text with 16 dp padding. Because the value is internal, only code in this module can call it.
 */
package com.example.irealitka.ui.components

import androidx.compose.foundation.layout.padding
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp

internal val panoramaHint = @Composable {
    Text("Panorama: Pomalu otáčejte zařízením a pořiďte snímek", color = Color.White, modifier = Modifier.padding(16.dp), style = MaterialTheme.typography.bodyLarge)
}
