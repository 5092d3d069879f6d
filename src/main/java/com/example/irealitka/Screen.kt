/*
 * Closed set of app destinations, each a singleton that carries a route string, a Czech display
 * label and a Material icon. Because the class is sealed, a when over Screen can be exhaustive.
 */
package com.example.irealitka

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Business
import androidx.compose.material.icons.filled.CloudUpload
import androidx.compose.material.icons.filled.Home
import androidx.compose.material.icons.filled.Lock
import androidx.compose.material.icons.filled.People
import androidx.compose.material.icons.filled.Settings
import androidx.compose.ui.graphics.vector.ImageVector

sealed class Screen(val route: String, val label: String, val icon: ImageVector) {
    object Login : Screen("login", "Přihlášení", Icons.Default.Lock)
    /**
     * The object name differs from its route here, since Objekty uses the "properties" route.
     */
    object Objekty : Screen("properties", "Objekty", Icons.Default.Home)
    object Clients : Screen("clients", "Klienti", Icons.Default.People)
    object Agents : Screen("agents", "Makléři", Icons.Default.Business)
    object Settings : Screen("settings", "Nastavení", Icons.Default.Settings)
    object Publish : Screen("publish", "Publikovat", Icons.Default.CloudUpload)
}
