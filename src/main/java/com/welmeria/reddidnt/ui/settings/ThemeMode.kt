/*
 * SettingsViewModel stores this by ordinal, so constant order must stay fixed.
 */
package com.welmeria.reddidnt.ui.settings

enum class ThemeMode {
    SYSTEM, LIGHT, DARK
}
