/*
 * Renders an update banner with a version line and a download button, or nothing when isVisible is
 * false. The card compares no versions and opens no links itself. It only shows the given text and
 * forwards the click to onDownloadClick.
 */
package com.welmeria.reddidnt.ui.components

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.SystemUpdate
import androidx.compose.material3.Button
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
 * Announces a newer release; latestVersionName is shown as given, such as "v1.2".
 */
@Composable
fun UpdateNotificationCard(
    isVisible: Boolean,
    latestVersionName: String?,
    onDownloadClick: () -> Unit,
    modifier: Modifier = Modifier
) {
    // With the early return there is no card and no space, and a modifier passed by the caller has
    // no effect.
    if (!isVisible) return
    Card(
        modifier = modifier.fillMaxWidth(),
        colors = CardDefaults.cardColors(
            containerColor = MaterialTheme.colorScheme.secondaryContainer,
            contentColor = MaterialTheme.colorScheme.onSecondaryContainer
        )
    ) {
        Row(
            modifier = Modifier.padding(16.dp),
            verticalAlignment = Alignment.CenterVertically,
            horizontalArrangement = Arrangement.spacedBy(12.dp)
        ) {
            Icon(Icons.Filled.SystemUpdate, contentDescription = null)
            Column(modifier = Modifier.weight(1f)) {
                Text("Update available", style = MaterialTheme.typography.titleMedium)
                // orEmpty turns a null version into an empty string, so the line is blank instead
                // of reading "null".
                Text(latestVersionName.orEmpty(), style = MaterialTheme.typography.bodyMedium)
            }
            // Unlike the other action buttons this one gives no haptic feedback; the click goes
            // straight to the caller.
            Button(onClick = onDownloadClick) {
                Text("Download")
            }
        }
    }
}
