package com.welmeria.reddidnt.ui.navigation

import androidx.compose.foundation.gestures.detectHorizontalDragGestures
import androidx.compose.runtime.MutableState
import androidx.compose.ui.hapticfeedback.HapticFeedback
import androidx.compose.ui.hapticfeedback.HapticFeedbackType
import androidx.compose.ui.input.pointer.PointerInputEventHandler
import androidx.compose.ui.input.pointer.PointerInputScope
import kotlin.math.abs

/**
 * Handles horizontal drag gestures in MainNavigation to switch between the two tabs.
 * Detects directional swipes and updates UI state with haptic feedback.
 */
internal class MainNavigationDragHandler(
    private val isDragging: MutableState<Boolean>,
    private val swipeThreshold: Float,
    private val hapticsEnabled: Boolean,
    private val hapticFeedback: HapticFeedback,
    private val dragOffset: MutableState<Float>,
    private val selectedTab: MutableState<Int>,
    private val screenWidthPx: Int
) : PointerInputEventHandler {
    /**
     * dragOffset accumulates the drag in pixels, negative for left and positive for right, and
     * returns to zero when the drag ends.
     */
    override suspend fun PointerInputScope.invoke() {
        detectHorizontalDragGestures(
            onDragStart = {
                isDragging.value = true
            },
            onDragEnd = {
                // Check if drag exceeds threshold for tab switching
                if (abs(dragOffset.value) > swipeThreshold) {
                    // The inner checks repeat the threshold with a sign, so a long drag the wrong
                    // way does nothing; any tab value besides 0 or 1 never switches.
                    when (selectedTab.value) {
                        0 -> {
                            // From the first tab, only a swipe left switches to the second tab
                            if (dragOffset.value < -swipeThreshold) {
                                // Haptics fire only when the tab actually changes.
                                if (hapticsEnabled) {
                                    hapticFeedback.performHapticFeedback(HapticFeedbackType.LongPress)
                                }
                                selectedTab.value = 1
                            }
                        }
                        1 -> {
                            // From the second tab, only a swipe right switches to the first tab
                            if (dragOffset.value > swipeThreshold) {
                                if (hapticsEnabled) {
                                    hapticFeedback.performHapticFeedback(HapticFeedbackType.LongPress)
                                }
                                selectedTab.value = 0
                            }
                        }
                    }
                }
                // Reset drag state
                dragOffset.value = 0f
                isDragging.value = false
            },
            onDragCancel = {
                // A cancelled drag switches nothing and resets the drag state
                dragOffset.value = 0f
                isDragging.value = false
            },
            onHorizontalDrag = { _, dragAmount ->
                // Calculate new drag position with directional constraints
                var newOffset = dragOffset.value + dragAmount

                // Apply directional constraints based on current tab BEFORE updating state
                when (selectedTab.value) {
                    // With a 1000 px screen the offset stays within -1000..200: a full pull toward
                    // the other tab, only 20% the other way.
                    0 -> {
                        // From the first tab, mostly allow left drag, constrained
                        newOffset = newOffset.coerceIn(-screenWidthPx.toFloat(), screenWidthPx.toFloat() * 0.2f)
                    }
                    // With a 1000 px screen the range is -200..1000, mirroring the first tab.
                    1 -> {
                        // From the second tab, mostly allow right drag, constrained
                        newOffset = newOffset.coerceIn(-screenWidthPx.toFloat() * 0.2f, screenWidthPx.toFloat())
                    }
                }

                // Update state with constrained values
                dragOffset.value = newOffset
            }
        )
    }
}
