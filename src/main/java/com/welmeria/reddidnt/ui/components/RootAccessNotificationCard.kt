/*
 * Shows a tertiary-colored warning with a dismiss button, or nothing when isVisible is false.
 * Visibility belongs to the caller, which must set it to false in onDismiss for the card to go
 * away. Haptics follow the same hapticsEnabled rule as the force-close button.
 */
package com.welmeria.reddidnt.ui.components

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Warning
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.hapticfeedback.HapticFeedbackType
import androidx.compose.ui.platform.LocalHapticFeedback
import androidx.compose.ui.unit.dp

/**
 * Tells that force closing needs root access.
 */
@Composable
fun RootAccessNotificationCard(isVisible: Boolean, hapticsEnabled: Boolean, onDismiss: () -> Unit) {
    // Returns before anything is emitted, so a hidden notice takes no layout space and reads no
    // CompositionLocal.
    if (!isVisible) return
    // Read during composition, because the click lambda below cannot read CompositionLocals
    // itself.
    val hapticFeedback = LocalHapticFeedback.current
    Card(
        modifier = Modifier.fillMaxWidth(),
        colors = CardDefaults.cardColors(
            containerColor = MaterialTheme.colorScheme.tertiaryContainer,
            contentColor = MaterialTheme.colorScheme.onTertiaryContainer
        )
    ) {
        Row(
            modifier = Modifier.padding(16.dp),
            verticalAlignment = Alignment.CenterVertically,
            horizontalArrangement = Arrangement.spacedBy(12.dp)
        ) {
            Icon(Icons.Filled.Warning, contentDescription = null)
            // weight(1f) lets the text take the width left between the icon and the button, so the
            // Dismiss button stays visible on narrow screens.
            Column(modifier = Modifier.weight(1f)) {
                Text("Root access required", style = MaterialTheme.typography.titleMedium)
                Text("Grant root access to force close Reddit.", style = MaterialTheme.typography.bodyMedium)
            }
            // The vibration runs before onDismiss, since dismissing can remove this card from
            // composition.
            TextButton(onClick = {
                if (hapticsEnabled) {
                    hapticFeedback.performHapticFeedback(HapticFeedbackType.LongPress)
                }
                onDismiss()
            }) {
                Text("Dismiss")
            }
        }
    }
}
