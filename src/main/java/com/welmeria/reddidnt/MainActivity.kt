/*
 * Hosts the app's Compose UI: after two config debug helpers run, the activity goes edge-to-edge
 * and builds its content from SettingsViewModel state. The theme mode decides dark or light,
 * deferring to the device setting for SYSTEM, while dynamic colors and haptics pass straight
 * through. The first composition uses the instant theme, then a one-shot effect flips a remembered
 * flag so every later composition uses the animated theme.
 */
package com.welmeria.reddidnt

import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.activity.enableEdgeToEdge
import androidx.compose.foundation.isSystemInDarkTheme
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.lifecycle.viewmodel.compose.viewModel
import com.welmeria.reddidnt.debug.ConfigDebugHelper
import com.welmeria.reddidnt.ui.navigation.MainNavigation
import com.welmeria.reddidnt.ui.settings.SettingsViewModel
import com.welmeria.reddidnt.ui.settings.ThemeMode
import com.welmeria.reddidnt.ui.theme.AnimatedReddidntTheme
import com.welmeria.reddidnt.ui.theme.InstantReddidntTheme

class MainActivity : ComponentActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        
        // Debug configuration loading
        ConfigDebugHelper.debugFileBasedConfig(this)
        // Both helpers run before setContent, so their work finishes before any UI is composed.
        ConfigDebugHelper.debugXSharedPrefsConfig(this)
        
        enableEdgeToEdge()
        setContent {
            val viewModel: SettingsViewModel = viewModel()
            // collectAsState recomposes this block on every uiState emission, so settings changes
            // apply without restarting the activity.
            val state by viewModel.uiState.collectAsState()
            
            // Compute theme configuration with system theme consideration
            val systemDarkTheme = isSystemInDarkTheme()
            // For example, SYSTEM on a device in dark mode yields true, while LIGHT yields false
            // whatever the device uses.
            val isDarkTheme = when (state.themeMode) {
                ThemeMode.SYSTEM -> systemDarkTheme  // Follow system theme
                ThemeMode.LIGHT -> false            // Force light
                ThemeMode.DARK -> true              // Force dark
            }
            
            // Detect if this is the first composition (app startup)
            var isFirstLoad by remember { mutableStateOf(true) }
            // Keyed on Unit, this runs once after the first composition; clearing the flag
            // triggers a recomposition into the animated branch. The flag is not saved, so a
            // recreated activity starts instant again.
            LaunchedEffect(Unit) {
                isFirstLoad = false
            }
            
            // Both branches render the same Surface and MainNavigation; only the theme wrapper
            // differs. As separate branches, moving from one to the other composes that content
            // anew.
            if (isFirstLoad) {
                // For the first load, use theme without animations to eliminate startup animation
                InstantReddidntTheme(darkTheme = isDarkTheme, dynamicColor = state.useDynamicColors) {
                    Surface(
                        modifier = Modifier.fillMaxSize(),
                        color = MaterialTheme.colorScheme.background
                    ) {
                        MainNavigation(hapticsEnabled = state.hapticsEnabled)
                    }
                }
            } else {
                // After first load, use animated theme for smooth theme transitions
                AnimatedReddidntTheme(
                    darkTheme = isDarkTheme, 
                    dynamicColor = state.useDynamicColors
                ) {
                    Surface(
                        modifier = Modifier.fillMaxSize(),
                        color = MaterialTheme.colorScheme.background
                    ) {
                        MainNavigation(hapticsEnabled = state.hapticsEnabled)
                    }
                }
            }
        }
    }
}
