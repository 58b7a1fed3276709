/*
 * Draws a card with an icon, a title, a description and a switch, and the whole row acts as one
 * toggle target. The card keeps no state: isEnabled must come from the caller. onToggle receives
 * the negated value, which the caller stores, and the switch only moves once the caller passes the
 * new value back in.
 */
package com.welmeria.reddidnt.ui.components

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.selection.toggleable
import androidx.compose.material3.Card
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Switch
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.unit.dp

/**
 * A feature with its switch; a tap anywhere on the card flips it.
 */
@Composable
fun FeatureToggleCard(
    title: String,
    description: String,
    icon: ImageVector,
    isEnabled: Boolean,
    onToggle: (Boolean) -> Unit,
    modifier: Modifier = Modifier
) {
    Card(modifier = modifier.fillMaxWidth()) {
        // toggleable makes the whole padded row one Role.Switch control. A tap calls
        // onToggle(!isEnabled), so isEnabled=false leads to onToggle(true).
        Row(
            modifier = Modifier
                .toggleable(value = isEnabled, role = Role.Switch, onValueChange = onToggle)
                .padding(16.dp),
            verticalAlignment = Alignment.CenterVertically,
            horizontalArrangement = Arrangement.spacedBy(16.dp)
        ) {
            Icon(icon, contentDescription = null)
            // weight(1f) gives the text column whatever width the icon and switch leave, so a long
            // description wraps instead of pushing the switch off the card.
            Column(modifier = Modifier.weight(1f)) {
                Text(title, style = MaterialTheme.typography.titleMedium)
                Text(description, style = MaterialTheme.typography.bodyMedium)
            }
            // A null onCheckedChange makes the switch display-only, so a tap on it is handled
            // once, by the row's toggleable, not a second time by the switch.
            Switch(checked = isEnabled, onCheckedChange = null)
        }
    }
}
