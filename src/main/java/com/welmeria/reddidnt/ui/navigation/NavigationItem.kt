/*
 * Defines a closed set of navigation destinations, Home and Settings, each a singleton object
 * carrying a display title and a filled Material icon.
 */
package com.welmeria.reddidnt.ui.navigation

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Home
import androidx.compose.material.icons.filled.Settings
import androidx.compose.ui.graphics.vector.ImageVector

sealed class NavigationItem(val title: String, val icon: ImageVector) {
    object Home : NavigationItem("Home", Icons.Filled.Home)
    object Settings : NavigationItem("Settings", Icons.Filled.Settings)
}
