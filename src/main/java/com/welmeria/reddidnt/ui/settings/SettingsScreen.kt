/*
 * Builds a scrollable settings page from SettingsViewModel's uiState. It holds a radio group for
 * the theme mode and two toggle cards, and each control only calls a viewModel setter. No local
 * state is kept, so what the page shows is always the latest value the view model emitted. Back,
 * whether the system gesture or the arrow button, goes through onNavigateBack.
 */
package com.welmeria.reddidnt.ui.settings

import androidx.activity.compose.BackHandler
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.selection.selectable
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material.icons.filled.Palette
import androidx.compose.material.icons.filled.Vibration
import androidx.compose.material3.Card
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.RadioButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.unit.dp
import androidx.lifecycle.viewmodel.compose.viewModel
import com.welmeria.reddidnt.ui.components.FeatureToggleCard

/**
 * Theme mode, haptics and dynamic colors. viewModel() is the activity's SettingsViewModel, the one
 * MainActivity themes the app from, so each change applies at once.
 */
@Composable
fun SettingsScreen(
    onNavigateBack: () -> Unit = {},
    viewModel: SettingsViewModel = viewModel()
) {
    // collectAsState recomposes on each new uiState value. A setter's effect appears when the view
    // model emits it, not at the moment of the click.
    val state by viewModel.uiState.collectAsState()
    // Intercepts system back while this screen is composed. With the default empty callback, back
    // does nothing here.
    BackHandler(onBack = onNavigateBack)

    // verticalScroll comes before padding, so the padding sits inside the scrolled content and
    // scrolls with the cards.
    Column(
        modifier = Modifier
            .fillMaxSize()
            .verticalScroll(rememberScrollState())
            .padding(16.dp),
        verticalArrangement = Arrangement.spacedBy(16.dp)
    ) {
        Row(verticalAlignment = Alignment.CenterVertically) {
            IconButton(onClick = onNavigateBack) {
                Icon(Icons.AutoMirrored.Filled.ArrowBack, contentDescription = "Back")
            }
            Text("Settings", style = MaterialTheme.typography.headlineSmall)
        }

        // Vertical padding on the inner column, with per-row horizontal padding, keeps each radio
        // row clickable across the full card width.
        Card(modifier = Modifier.fillMaxWidth()) {
            Column(modifier = Modifier.padding(vertical = 8.dp)) {
                Text("Theme", style = MaterialTheme.typography.titleMedium, modifier = Modifier.padding(16.dp, 8.dp))
                // One row per ThemeMode entry, in declaration order. A new entry also needs a
                // label in the when below, and the compiler requires one because that when is an
                // exhaustive expression.
                ThemeMode.entries.forEach { mode ->
                    Row(
                        modifier = Modifier
                            .fillMaxWidth()
                            .selectable(
                                selected = state.themeMode == mode,
                                role = Role.RadioButton,
                                onClick = { viewModel.setThemeMode(mode) }
                            )
                            .padding(horizontal = 16.dp, vertical = 4.dp),
                        verticalAlignment = Alignment.CenterVertically
                    ) {
                        // onClick = null makes the radio button display-only. The row's selectable
                        // handles the tap and reports the RadioButton role for the whole row.
                        RadioButton(selected = state.themeMode == mode, onClick = null)
                        Text(
                            when (mode) {
                                ThemeMode.SYSTEM -> "System"
                                ThemeMode.LIGHT -> "Light"
                                ThemeMode.DARK -> "Dark"
                            },
                            modifier = Modifier.padding(start = 16.dp)
                        )
                    }
                }
            }
        }

        // The new value goes straight to the view model. The card's switch only changes once the
        // collected state comes back with it.
        FeatureToggleCard(
            title = "Haptic Feedback",
            description = "Vibrate on toggles, buttons and tab swipes",
            icon = Icons.Filled.Vibration,
            isEnabled = state.hapticsEnabled,
            onToggle = { viewModel.setHapticsEnabled(it) }
        )

        // The toggle is shown and saved on every Android version; only the description mentions
        // the Android 12 limit.
        FeatureToggleCard(
            title = "Dynamic Colors",
            description = "Use the colors of your wallpaper (Android 12 and later)",
            icon = Icons.Filled.Palette,
            isEnabled = state.useDynamicColors,
            onToggle = { viewModel.setUseDynamicColors(it) }
        )
    }
}
