/*
 * Renders an interactive Compose preview that wraps a column of buttons and labels in
 * QuickAnimatedReddidntTheme and passes it two remembered flags. Each button flips one flag, and
 * the recomposition hands the new value to the theme and updates the status lines, so the theme
 * change can be watched in the preview.
 */
package com.welmeria.reddidnt.ui.preview

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Button
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import com.welmeria.reddidnt.ui.theme.QuickAnimatedReddidntTheme

// This is a preview file for the Quick Animated theme
// Switch between light/dark mode and enable/disable dynamic colors

@Composable
@Preview(showBackground = true)
private fun AnimatedThemePreview() {
    // Create preview state
    var isDark by remember { mutableStateOf(false) }
    // Both flags start false, so the preview opens in light mode with dynamic colors off, and
    // remember keeps their values across recompositions.
    var useDynamic by remember { mutableStateOf(false) }
    
    // Use your animated theme
    QuickAnimatedReddidntTheme(
        darkTheme = isDark,
        dynamicColor = useDynamic
    ) {
        Column(
            modifier = Modifier.padding(16.dp),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            Text("Animated Theme Demo")
            Spacer(Modifier.height(16.dp))
            
            // Flipping isDark recomposes the theme with darkTheme inverted: false becomes true,
            // and the status line then reads Dark.
            Button(onClick = { isDark = !isDark }) {
                Text("Toggle Dark Mode")
            }
            
            Spacer(Modifier.height(8.dp))
            
            Button(onClick = { useDynamic = !useDynamic }) {
                Text("Toggle Dynamic Colors")
            }
            
            Spacer(Modifier.height(16.dp))
            // These labels read the same state the theme receives, so they show which values are
            // in effect.
            Text("Current theme: ${if (isDark) "Dark" else "Light"}")
            Text("Dynamic colors: ${if (useDynamic) "Enabled" else "Disabled"}")
        }
    }
}
