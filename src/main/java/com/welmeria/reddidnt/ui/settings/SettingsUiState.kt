/*
 * An immutable snapshot of the settings, whose defaults equal those loadSettings falls back to
 * when nothing is saved.
 */
package com.welmeria.reddidnt.ui.settings

data class SettingsUiState(
    val themeMode: ThemeMode = ThemeMode.SYSTEM,
    val hapticsEnabled: Boolean = true,
    val useDynamicColors: Boolean = false
)
