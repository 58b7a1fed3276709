/*
 * Hosts the two screens under a bottom navigation bar, and a horizontal drag over the content can
 * also change tabs. selectedTab, dragOffset and isDragging are remembered states shared between
 * the bar's clicks, the drag handler and the content box. The content is drawn shifted sideways by
 * dragOffset, which the handler is given so it can write to it.
 */
package com.welmeria.reddidnt.ui.navigation

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Icon
import androidx.compose.material3.NavigationBar
import androidx.compose.material3.NavigationBarItem
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.hapticfeedback.HapticFeedbackType
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.platform.LocalConfiguration
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.platform.LocalHapticFeedback
import androidx.compose.ui.unit.IntOffset
import androidx.compose.ui.unit.dp
import com.welmeria.reddidnt.ui.main.MainScreen
import com.welmeria.reddidnt.ui.settings.SettingsScreen
import kotlin.math.roundToInt

/**
 * List order defines the tab indices: 0 is Home and 1 is Settings. Both selectedTab and the back
 * action from Settings rely on this order.
 */
private val items = listOf(NavigationItem.Home, NavigationItem.Settings)

/**
 * The two tabs, switched by the bottom bar or by a horizontal swipe over the content.
 */
@Composable
fun MainNavigation(hapticsEnabled: Boolean) {
    // Index into items. It is held with remember rather than rememberSaveable, so it is lost when
    // the activity is recreated, for example on rotation.
    val selectedTab = remember { mutableStateOf(0) }
    val dragOffset = remember { mutableStateOf(0f) }
    val isDragging = remember { mutableStateOf(false) }
    val hapticFeedback = LocalHapticFeedback.current
    // Screen width in pixels. For example, 400dp at density 2.0 gives 800px, which makes the swipe
    // threshold below 200px.
    val screenWidthPx = with(LocalDensity.current) { LocalConfiguration.current.screenWidthDp.dp.roundToPx() }
    // A swipe over a quarter of the screen switches tabs.
    val dragHandler = remember(hapticsEnabled, hapticFeedback, screenWidthPx) {
        // Rebuilt only when haptics, the haptic source or the width change. The state holders are
        // passed in, so a rebuilt handler keeps writing to the same tab and offset.
        MainNavigationDragHandler(isDragging, screenWidthPx / 4f, hapticsEnabled, hapticFeedback, dragOffset, selectedTab, screenWidthPx)
    }

    Scaffold(
        bottomBar = {
            NavigationBar {
                items.forEachIndexed { index, item ->
                    NavigationBarItem(
                        selected = selectedTab.value == index,
                        onClick = {
                            if (hapticsEnabled && selectedTab.value != index) {
                                // Vibrates only on an actual change of tab, so tapping the tab
                                // that is already selected stays silent.
                                hapticFeedback.performHapticFeedback(HapticFeedbackType.LongPress)
                            }
                            selectedTab.value = index
                        },
                        icon = { Icon(item.icon, contentDescription = null) },
                        label = { Text(item.title) }
                    )
                }
            }
        }
    ) { innerPadding ->
        Box(
            modifier = Modifier
                .fillMaxSize()
                .padding(innerPadding)
                .pointerInput(dragHandler, dragHandler)
                .offset { IntOffset(dragOffset.value.roundToInt(), 0) }
        ) {
            // items[selectedTab.value] throws if the index ever leaves 0..1, so any code that
            // writes selectedTab must stay within items.
            when (items[selectedTab.value]) {
                NavigationItem.Home -> MainScreen(hapticsEnabled = hapticsEnabled)
                // Back from Settings returns to Home by setting index 0 directly.
                NavigationItem.Settings -> SettingsScreen(onNavigateBack = { selectedTab.value = 0 })
            }
        }
    }
}
