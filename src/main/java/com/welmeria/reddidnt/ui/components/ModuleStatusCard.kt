/*
 * Maps two booleans to three visual states: loading, active or inactive. From that state it picks
 * the title, description, icon and card colors. isLoading is tested first everywhere, so while a
 * check is running it overrides isModuleActive.
 */
package com.welmeria.reddidnt.ui.components

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.CheckCircle
import androidx.compose.material.icons.filled.Error
import androidx.compose.material.icons.filled.HourglassEmpty
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

/**
 * Shows whether the Xposed framework has the module active; a neutral text while still checking.
 */
@Composable
fun ModuleStatusCard(isModuleActive: Boolean, isLoading: Boolean) {
    // Branch order matters. isLoading=true with isModuleActive=false still reads "Checking module
    // status…", not "Module Inactive".
    val (title, description) = when {
        isLoading -> "Checking module status…" to "Looking for the Xposed framework"
        isModuleActive -> "Module Active" to "Ads are blocked in Reddit"
        else -> "Module Inactive" to "Enable the module in your Xposed manager and restart Reddit"
    }
    // Read once here so the container and content colors below come from the same scheme.
    val colors = MaterialTheme.colorScheme
    // Loading shares the primary colors with the active state, so only a finished check that found
    // the module inactive turns the card to the error colors.
    Card(
        modifier = Modifier.fillMaxWidth(),
        colors = CardDefaults.cardColors(
            containerColor = if (isModuleActive || isLoading) colors.primaryContainer else colors.errorContainer,
            contentColor = if (isModuleActive || isLoading) colors.onPrimaryContainer else colors.onErrorContainer
        )
    ) {
        Row(
            modifier = Modifier.padding(20.dp),
            verticalAlignment = Alignment.CenterVertically,
            horizontalArrangement = Arrangement.spacedBy(16.dp)
        ) {
            // The icon repeats the same precedence as the title and description above. When adding
            // a state, keep the two when blocks in step, or text and icon will disagree.
            Icon(
                imageVector = when {
                    isLoading -> Icons.Filled.HourglassEmpty
                    isModuleActive -> Icons.Filled.CheckCircle
                    else -> Icons.Filled.Error
                },
                contentDescription = null,
                modifier = Modifier.size(40.dp)
            )
            Column {
                Text(title, style = MaterialTheme.typography.titleLarge)
                Text(description, style = MaterialTheme.typography.bodyMedium)
            }
        }
    }
}
