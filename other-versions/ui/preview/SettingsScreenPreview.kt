/*
 * Renders SettingsScreen in Android Studio previews, with all three variants in one group and each
 * given a no-op back callback so nothing needs to navigate. The variants differ only in the
 * darkTheme and dynamicColor flags passed to ReddidntTheme, plus a night uiMode for the dark one.
 */
package com.welmeria.reddidnt.ui.preview

import android.content.res.Configuration
import androidx.compose.runtime.Composable
import androidx.compose.ui.tooling.preview.Preview
import com.welmeria.reddidnt.ui.settings.SettingsScreen
import com.welmeria.reddidnt.ui.theme.ReddidntTheme

@Preview(name = "Light Mode", group = "Settings - All Themes", showBackground = true, showSystemUi = true)
@Composable
private fun SettingsScreenPreviewLight() {
    ReddidntTheme(darkTheme = false, dynamicColor = false) {
        SettingsScreen(
            onNavigateBack = {}
        )
    }
}

/**
 * Sets night uiMode alongside darkTheme = true so the shown system UI matches the dark theme, not
 * just the screen content.
 */
@Preview(name = "Dark Mode", group = "Settings - All Themes", showBackground = true, showSystemUi = true, uiMode = Configuration.UI_MODE_NIGHT_YES)
@Composable
private fun SettingsScreenPreviewDark() {
    ReddidntTheme(darkTheme = true, dynamicColor = false) {
        SettingsScreen(
            onNavigateBack = {}
        )
    }
}

@Preview(name = "Material You", group = "Settings - All Themes", showBackground = true, showSystemUi = true)
@Composable
private fun SettingsScreenPreviewDynamic() {
    // The only variant with dynamicColor enabled, and it is paired with the light theme.
    ReddidntTheme(darkTheme = false, dynamicColor = true) {
        SettingsScreen(
            onNavigateBack = {}
        )
    }
}
