/*
 * Defines fixed light and dark Material 3 color schemes. Only a few roles are set, and every other
 * role keeps the default from lightColorScheme or darkColorScheme.
 */
package com.welmeria.reddidnt.ui.theme

import androidx.compose.material3.ColorScheme
import androidx.compose.material3.darkColorScheme
import androidx.compose.material3.lightColorScheme
import androidx.compose.ui.graphics.Color

/**
 * The static schemes used when dynamic colors are off or unavailable.
 */
val lightColorScheme: ColorScheme = lightColorScheme(
    primary = Color(0xFFB93A00),
    onPrimary = Color.White,
    primaryContainer = Color(0xFFFFDBCF),
    onPrimaryContainer = Color(0xFF3A0B00),
    secondary = Color(0xFF77574B),
    background = Color(0xFFFFF8F6),
    surface = Color(0xFFFFF8F6)
)

/**
 * The tests compare the window's status bar color with this scheme's surface after Dark is chosen,
 * so changing surface here changes what those checks expect.
 */
val darkColorScheme: ColorScheme = darkColorScheme(
    primary = Color(0xFFFFB59C),
    onPrimary = Color(0xFF5E1700),
    primaryContainer = Color(0xFF852600),
    onPrimaryContainer = Color(0xFFFFDBCF),
    secondary = Color(0xFFE7BDAE),
    background = Color(0xFF1A110E),
    surface = Color(0xFF1A110E)
)
