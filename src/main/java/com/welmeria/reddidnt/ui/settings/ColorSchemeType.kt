package com.welmeria.reddidnt.ui.settings

/**
 * Color scheme type for theme customization
 */
enum class ColorSchemeType {
    STATIC,
    DYNAMIC,
}
