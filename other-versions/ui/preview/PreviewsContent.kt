/*
 * Holds ready-made composable lambdas that draw the app's UI components with fixed sample
 * arguments and no-op callbacks, so a preview host can show each state without real data. Most
 * component states come in pairs: a bare lambda, and a Surface variant that calls the bare lambda
 * inside a Material 3 Surface. Two column lambdas stack several components with Spacer gaps to
 * show how they sit together. All of these are values rather than functions, so they must be
 * invoked from inside a composition, and any theme they read comes from whatever encloses that
 * call.
 */
package com.welmeria.reddidnt.ui.preview

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.Spacer
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ViewList
import androidx.compose.material.icons.filled.ChatBubble
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

import com.welmeria.reddidnt.ui.components.ActionButtonsRow
import com.welmeria.reddidnt.ui.components.FeatureToggleCard
import com.welmeria.reddidnt.ui.components.ModuleStatusCard
import com.welmeria.reddidnt.ui.components.SectionHeader
import com.welmeria.reddidnt.ui.main.MainScreen

// Preview for ModuleStatusCard
val moduleStatusCardOn: @Composable () -> Unit = {
    ModuleStatusCard(isModuleEnabled = true, isUpdateAvailable = false, modifier = Modifier.padding(16.dp))
}

/**
 * Surface paints the default surface colour of the enclosing MaterialTheme and sets a matching
 * content colour, so the card is shown against the app's colours rather than the host's blank
 * background.
 */
val moduleStatusCardOnSurface: @Composable () -> Unit = {
    androidx.compose.material3.Surface { moduleStatusCardOn() }
}

val moduleStatusCardOff: @Composable () -> Unit = {
    ModuleStatusCard(isModuleEnabled = false, isUpdateAvailable = false, modifier = Modifier.padding(16.dp))
}

val moduleStatusCardOffSurface: @Composable () -> Unit = {
    androidx.compose.material3.Surface { moduleStatusCardOff() }
}

/**
 * This covers the third flag combination, with the module off and an update available.
 */
val moduleStatusCardSecond: @Composable () -> Unit = {
    ModuleStatusCard(isModuleEnabled = false, isUpdateAvailable = true, modifier = Modifier.padding(16.dp))
}

val moduleStatusCardSecondSurface: @Composable () -> Unit = {
    androidx.compose.material3.Surface { moduleStatusCardSecond() }
}


// Preview for ActionButtonsRow
val actionButtonsRowOn: @Composable () -> Unit = {
    ActionButtonsRow(isModuleEnabled = true, onOpenRedditClick = {}, modifier = Modifier.padding(16.dp))
}

val actionButtonsRowOnSurface: @Composable () -> Unit = {
    androidx.compose.material3.Surface { actionButtonsRowOn() }
}

/**
 * Every ActionButtonsRow sample passes an empty onOpenRedditClick, so these previews show
 * appearance only and clicking does nothing.
 */
val actionButtonsRowOff: @Composable () -> Unit = {
    ActionButtonsRow(isModuleEnabled = false, onOpenRedditClick = {}, modifier = Modifier.padding(16.dp))
}

val actionButtonsRowOffSurface: @Composable () -> Unit = {
    androidx.compose.material3.Surface { actionButtonsRowOff() }
}


// Preview for FeatureToggleCard
val featureToggleCardPromoted: @Composable () -> Unit = {
    FeatureToggleCard(
        title = "Block Promoted Posts",
        description = "Remove sponsored posts from your Reddit feed",
        icon = Icons.AutoMirrored.Filled.ViewList,
        isEnabled = true,
        onToggle = {},
        modifier = Modifier.padding(16.dp)
    )
}

val featureToggleCardPromotedSurface: @Composable () -> Unit = {
    androidx.compose.material3.Surface { featureToggleCardPromoted() }
}

/**
 * Set to false here and true in the promoted-posts card, so the pair shows both toggle states.
 * Since onToggle does nothing, the shown state never changes.
 */
val featureToggleCardComment: @Composable () -> Unit = {
    FeatureToggleCard(
        title = "Block Comment Ads",
        description = "Remove advertisements from comment sections",
        icon = Icons.Filled.ChatBubble,
        isEnabled = false,
        onToggle = {},
        modifier = Modifier.padding(16.dp)
    )
}

val featureToggleCardCommentSurface: @Composable () -> Unit = {
    androidx.compose.material3.Surface { featureToggleCardComment() }
}


// Preview for SectionHeader
val sectionHeaderAdBlocking: @Composable () -> Unit = {
    SectionHeader(title = "Ad Blocking Features", modifier = Modifier.padding(16.dp))
}

/**
 * The header sample uses the same title as the header in columnPreview, so it looks the same as
 * the header in the combined column.
 */
val sectionHeaderAdBlockingSurface: @Composable () -> Unit = {
    androidx.compose.material3.Surface { sectionHeaderAdBlocking() }
}


// Preview for a column with multiple components
val columnPreview: @Composable () -> Unit = {
    Column(  androidx.compose.ui.Modifier
        .padding(16.dp),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        // Inside the column the components get no padding of their own. The column's single 16.dp
        // padding frames the whole stack, unlike the standalone samples, which each pad themselves
        // by 16.dp.
        ModuleStatusCard(
            isModuleEnabled = true,
            isUpdateAvailable = false,
        )
        // Spacers set the rhythm: 16.dp between component groups, and only 8.dp under the section
        // header so it stays closer to the toggle cards below it.
        Spacer(modifier = androidx.compose.ui.Modifier.height(16.dp))
        ActionButtonsRow(
            isModuleEnabled = true,
            onOpenRedditClick = {}
        )
        Spacer(modifier = androidx.compose.ui.Modifier.height(16.dp))
        SectionHeader(title = "Ad Blocking Features")
        Spacer(modifier = Modifier.height(8.dp))
        FeatureToggleCard(
            title = "Block Promoted Posts",
            description = "Remove sponsored posts from your Reddit feed",
            icon = Icons.AutoMirrored.Filled.ViewList,
            isEnabled = true,
            onToggle = {}
        )
        Spacer(modifier = Modifier.height(16.dp))
        FeatureToggleCard(
            title = "Block Comment Ads",
            description = "Remove advertisements from comment sections",
            icon = Icons.Filled.ChatBubble,
            isEnabled = false,
            onToggle = {}
        )
    }
}

/**
 * One Surface around the whole column gives every child a single shared background, instead of one
 * Surface per component.
 */
val columnPreviewSurface: @Composable () -> Unit = {
    androidx.compose.material3.Surface { columnPreview() }
}

// Preview for a column of feature toggle cards
val columnPreviewTwo: @Composable () -> Unit = {
    Column(  androidx.compose.ui.Modifier
        .padding(16.dp),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        // The same two toggle cards as in columnPreview, with the same arguments and the 16.dp
        // gap, but without the status card, buttons or header.
        FeatureToggleCard(
            title = "Block Promoted Posts",
            description = "Remove sponsored posts from your Reddit feed",
            icon = Icons.AutoMirrored.Filled.ViewList,
            isEnabled = true,
            onToggle = {}
        )
        Spacer(modifier = Modifier.height(16.dp))
        FeatureToggleCard(
            title = "Block Comment Ads",
            description = "Remove advertisements from comment sections",
            icon = Icons.Filled.ChatBubble,
            isEnabled = false,
            onToggle = {}
        )
    }
}

val columnPreviewTwoSurface: @Composable () -> Unit = {
    androidx.compose.material3.Surface { columnPreviewTwo() }
}


// Preview for MainScreen
val mainScreenPreview: @Composable () -> Unit = {
    MainScreen()
}

/**
 * Unlike the other wrappers, this Surface uses the theme's background colour instead of the
 * default surface colour. The colour is read during composition, so it follows whichever
 * MaterialTheme encloses the caller.
 */
val mainScreenPreviewSurface: @Composable () -> Unit = {
    androidx.compose.material3.Surface(color = MaterialTheme.colorScheme.background) { mainScreenPreview() }
}

// Second preview for MainScreen
val mainScreenPreviewDark: @Composable () -> Unit = {
    MainScreen()
}

/**
 * The wrapped lambda makes the same MainScreen() call as mainScreenPreview, so any difference
 * between the two comes only from the theme the host places around this call.
 */
val mainScreenPreviewDarkSurface: @Composable () -> Unit = {
    androidx.compose.material3.Surface(color = MaterialTheme.colorScheme.background) { mainScreenPreviewDark() }
}
