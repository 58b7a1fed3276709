/*
 * Renders one full-width button. A click first gives optional long-press haptic feedback, then
 * calls one of two caller callbacks depending on hasRootAccess. The composable holds no state of
 * its own, so the root flag and what each callback does both come from the caller.
 */
package com.welmeria.reddidnt.ui.components

import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.width
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.PowerSettingsNew
import androidx.compose.material3.Button
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.hapticfeedback.HapticFeedbackType
import androidx.compose.ui.platform.LocalHapticFeedback
import androidx.compose.ui.unit.dp

/**
 * The force-close button: with root it closes Reddit, without root it asks for the root notice.
 */
@Composable
fun ActionButtonsRow(
    hasRootAccess: Boolean,
    hapticsEnabled: Boolean,
    onForceClose: () -> Unit,
    onShowRootNotification: () -> Unit
) {
    // Read during composition, because a CompositionLocal's current value can't be read inside the
    // onClick lambda below.
    val hapticFeedback = LocalHapticFeedback.current
    Row(modifier = Modifier.fillMaxWidth()) {
        Button(
            onClick = {
                if (hapticsEnabled) {
                    // The vibration comes before either callback, so the user gets feedback even
                    // when the click only leads to the root notice.
                    hapticFeedback.performHapticFeedback(HapticFeedbackType.LongPress)
                }
                if (hasRootAccess) onForceClose() else onShowRootNotification()
            },
            modifier = Modifier.fillMaxWidth()
        ) {
            // Decorative icon: a null contentDescription leaves the "Force Close Reddit" label as
            // the only text that accessibility reads.
            Icon(Icons.Filled.PowerSettingsNew, contentDescription = null)
            Spacer(Modifier.width(8.dp))
            Text("Force Close Reddit")
        }
    }
}
