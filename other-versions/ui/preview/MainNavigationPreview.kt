/*
 * Renders HomeScreen inside ReddidntTheme twice for the Compose preview tool, once with darkTheme
 * false and once with it true, passing fixed flags and empty toggle callbacks.
 */
package com.welmeria.reddidnt.ui.preview

import androidx.compose.runtime.Composable
import androidx.compose.ui.tooling.preview.Preview
import com.welmeria.reddidnt.ui.screens.HomeScreen
import com.welmeria.reddidnt.ui.theme.ReddidntTheme

@Preview(
    showBackground = true,
    name = "Main Navigation - Light Mode"
)
@Composable
private fun MainNavigationPreviewLight() {
    ReddidntTheme(darkTheme = false) {
        // Shows the home screen directly instead of going through navigation
        HomeScreen(
            isModuleActive = true,
            isMaterialYouEnabled = true,
            onMaterialYouToggle = {},
            onThemeToggle = {}
        )
    }
}

@Preview(
    showBackground = true,
    name = "Main Navigation - Dark Mode"
)
@Composable
private fun MainNavigationPreviewDark() {
    ReddidntTheme(darkTheme = true) {
        // Both toggle lambdas are empty, so tapping the switches in an interactive preview changes
        // no state, and isMaterialYouEnabled stays true.
        HomeScreen(
            isModuleActive = true,
            isMaterialYouEnabled = true,
            onMaterialYouToggle = { },
            onThemeToggle = { }
        )
    }
}
