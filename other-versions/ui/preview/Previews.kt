/*
 * Declares Compose previews that render the app's UI components and HomeScreen inside
 * ReddidntTheme with fixed argument values, so each state can be inspected on its own. Each
 * function is independent: it builds its own theme, passes literals or empty lambdas, and shares
 * no state with the others. The composite previews stack components in a LazyColumn painted with
 * the theme's background color. The gaps between components come either from explicit Spacer items
 * or from Arrangement.spacedBy.
 */
package com.welmeria.reddidnt.ui.preview

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import com.welmeria.reddidnt.ui.components.ActionButtons
import com.welmeria.reddidnt.ui.components.FeatureToggleCard
import com.welmeria.reddidnt.ui.components.HeaderCard
import com.welmeria.reddidnt.ui.components.InfoCard
import com.welmeria.reddidnt.ui.components.SectionHeader
import com.welmeria.reddidnt.ui.components.StatusCard
import com.welmeria.reddidnt.ui.components.VersionCard
import com.welmeria.reddidnt.ui.screens.HomeScreen
import com.welmeria.reddidnt.ui.theme.ReddidntTheme

/**
 * No darkTheme argument is given here, so the theme's default value for it applies. The active and
 * inactive previews differ only in isModuleActive.
 */
@Preview(showBackground = true, name = "Active Module State")
@Composable
fun ModuleActivePreview() {
    ReddidntTheme {
        HomeScreen(
            isModuleActive = true,
            isMaterialYouEnabled = true, // example value
            onMaterialYouToggle = {},
            onThemeToggle = {}
        )
    }
}

@Preview(showBackground = true, name = "Inactive Module State")
@Composable
fun ModuleInactivePreview() {
    ReddidntTheme {
        HomeScreen(
            isModuleActive = false,
            isMaterialYouEnabled = true, // example value
            onMaterialYouToggle = {},
            onThemeToggle = {}
        )
    }
}

@Preview(showBackground = true, name = "Loading Module State")
@Composable
fun ModuleLoadingPreview() {
    ReddidntTheme {
        // The only item emits nothing, so no component is drawn and the preview shows at most the
        // background color.
        LazyColumn(
            modifier = Modifier.background(MaterialTheme.colorScheme.background)
        ) {
            item {
                // Loading state - no visual indicators, content hidden
            }
        }
    }
}

@Preview(showBackground = true, name = "Action Buttons - Root Enabled")
@Composable
fun ActionButtonsRootPreview() {
    ReddidntTheme {
        // LocalContext.current is a composition local that can only be read inside a composable,
        // so the preview reads it here and hands it to ActionButtons.
        ActionButtons(
            isRootEnabled = true,
            context = LocalContext.current
        )
    }
}

/**
 * This is the same call with isRootEnabled set to false, for comparison with the root-enabled
 * preview above.
 */
@Preview(showBackground = true, name = "Action Buttons - Root Disabled")
@Composable
fun ActionButtonsNoRootPreview() {
    ReddidntTheme {
        ActionButtons(
            isRootEnabled = false,
            context = LocalContext.current
        )
    }
}

/**
 * The two feature toggle previews share their title and description and differ only in isEnabled.
 * Because onToggle is empty, the switch state never changes.
 */
@Preview(showBackground = true, name = "Feature Toggle - Enabled")
@Composable
fun FeatureToggleEnabledPreview() {
    ReddidntTheme {
        FeatureToggleCard(
            title = "Dynamic Colors",
            description = "Use system's dynamic colors and themes",
            isEnabled = true,
            onToggle = { }
        )
    }
}

@Preview(showBackground = true, name = "Feature Toggle - Disabled")
@Composable
fun FeatureToggleDisabledPreview() {
    ReddidntTheme {
        FeatureToggleCard(
            title = "Dynamic Colors",
            description = "Use system's dynamic colors and themes",
            isEnabled = false,
            onToggle = { }
        )
    }
}

@Preview(showBackground = true, name = "Section Header")
@Composable
fun SectionHeaderPreview() {
    ReddidntTheme {
        SectionHeader(title = "Info")
    }
}

@Preview(
    showBackground = true,
    name = "All Components - Full Layout"
)
@Composable
fun AllComponentsPreview() {
    ReddidntTheme {
        // Each gap between sections is its own Spacer item of 24.dp. Removing one of those items
        // places the neighboring components directly against each other.
        LazyColumn(
            modifier = Modifier.background(MaterialTheme.colorScheme.background)
        ) {
            item {
                HeaderCard()
            }
            item {
                Spacer(modifier = Modifier.height(24.dp))
            }
            item {
                // Only isActive is true among the three flags, which fixes StatusCard in one of
                // the eight combinations that three Booleans allow.
                StatusCard(isActive = true, isLoading = false, hasError = false)
            }
            item {
                Spacer(modifier = Modifier.height(24.dp))
            }
            item {
                SectionHeader(title = "Features")
            }
            item {
                FeatureToggleCard(
                    title = "Dynamic Colors",
                    description = "Use system's dynamic colors and themes",
                    isEnabled = true,
                    onToggle = {}
                )
            }
            item {
                Spacer(modifier = Modifier.height(24.dp))
            }
            item {
                InfoCard()
            }
            item {
                Spacer(modifier = Modifier.height(24.dp))
            }
            item {
                ActionButtons(isRootEnabled = true, context = LocalContext.current)
            }
            item {
                Spacer(modifier = Modifier.height(24.dp))
            }
            item {
                // VersionCard receives the preview's context the same way ActionButtons does
                // above.
                VersionCard(context = LocalContext.current)
            }
        }
    }
}

@Preview(
    showBackground = true,
    name = "Feature Cards"
)
@Composable
fun FeatureCardsPreview() {
    ReddidntTheme {
        // Here spacing comes from Arrangement.spacedBy(12.dp) instead of Spacer items. This places
        // 12.dp only between the three cards, giving two gaps in total and none before the first
        // card or after the last.
        LazyColumn(
            modifier = Modifier.background(MaterialTheme.colorScheme.background),
            verticalArrangement = Arrangement.spacedBy(12.dp)
        ) {
            item {
                FeatureToggleCard(
                    title = "Dynamic Colors",
                    description = "Use system's dynamic colors and themes",
                    isEnabled = true,
                    onToggle = {}
                )
            }
            item {
                // The middle card is disabled while the outer two are enabled, so both isEnabled
                // values appear in one render.
                FeatureToggleCard(
                    title = "Smoother animations",
                    description = "Randomly uses spring or custom animations for a smoother app experience",
                    isEnabled = false,
                    onToggle = {}
                )
            }
            item {
                FeatureToggleCard(
                    title = "Floating 3-Button",
                    description = "Easy access to back, home and recents buttons with a floating button (Experimental)",
                    isEnabled = true,
                    onToggle = {}
                )
            }
        }
    }
}

@Preview(
    showBackground = true,
    name = "Main Screen - Light Mode"
)
@Composable
fun MainScreenPreview() {
    // darkTheme is passed explicitly in these last two previews, so each one renders a single
    // color scheme regardless of the theme's default.
    ReddidntTheme(darkTheme = false) {
        HomeScreen(
            isModuleActive = true,
            isMaterialYouEnabled = true,
            onMaterialYouToggle = {},
            onThemeToggle = {}
        )
    }
}

@Preview(
    showBackground = true,
    name = "Main Screen - Dark Mode"
)
@Composable
fun MainScreenDarkPreview() {
    ReddidntTheme(darkTheme = true) {
        HomeScreen(
            isModuleActive = true,
            isMaterialYouEnabled = true,
            onMaterialYouToggle = { },
            onThemeToggle = { }
        )
    }
}
