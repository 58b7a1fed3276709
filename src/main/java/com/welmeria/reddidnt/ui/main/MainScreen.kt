/*
 * Shows a scrolling screen with the module status, action buttons, root-access and update notices,
 * and two ad-blocking toggles. Everything comes from one snapshot of the view model's uiState, and
 * user actions go back to view model methods. Whether the root notice shows is kept in local
 * state: the action row sets it, and a dismiss or a five-second timer clears it. The list's scroll
 * position becomes a 0..1 progress value passed to the caller, and each time the screen resumes
 * the root status is checked again.
 */
package com.welmeria.reddidnt.ui.main

import android.content.Intent
import android.net.Uri
import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.expandVertically
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.animation.core.spring
import androidx.compose.animation.core.tween
import androidx.compose.animation.shrinkVertically
import androidx.compose.animation.slideInVertically
import androidx.compose.animation.slideOutVertically
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ViewList
import androidx.compose.material.icons.filled.ChatBubble
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.hapticfeedback.HapticFeedbackType
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalHapticFeedback
import androidx.compose.ui.unit.dp
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.compose.LocalLifecycleOwner
import androidx.lifecycle.repeatOnLifecycle
import androidx.lifecycle.viewmodel.compose.viewModel
import com.welmeria.reddidnt.ui.components.ActionButtonsRow
import com.welmeria.reddidnt.ui.components.FeatureToggleCard
import com.welmeria.reddidnt.ui.components.ModuleStatusCard
import com.welmeria.reddidnt.ui.components.RootAccessNotificationCard
import com.welmeria.reddidnt.ui.components.UpdateNotificationCard
import kotlinx.coroutines.delay

/**
 * The default viewModel() gives an instance tied to the current ViewModelStoreOwner.
 * hapticsEnabled decides whether the toggles vibrate on a long press and is also passed to child
 * cards. onScrollProgressChanged gets each new distinct progress value.
 */
@Composable
fun MainScreen(
    viewModel: MainViewModel = viewModel(),
    hapticsEnabled: Boolean = true,
    onScrollProgressChanged: (Float) -> Unit = {}
) {
    // collectAsState recomposes the screen on every uiState emission, so all cards below read
    // fields from the same latest state.
    val state by viewModel.uiState.collectAsState()
    val hapticFeedback = LocalHapticFeedback.current
    val lifecycleOwner = LocalLifecycleOwner.current
    // The list state's first visible index and offset are read during composition, so scrolling
    // recomposes this function and recomputes scrollProgress.
    val listState = rememberLazyListState()
    val context = LocalContext.current

    // Uses remember, not rememberSaveable, so a configuration change resets the flag to false and
    // hides any visible notice.
    var showRootNotification by remember { mutableStateOf(false) }

    // Reaches 1 once the first item has scrolled 100px, and stays 1 while a later item is first
    val scrollProgress = if (listState.firstVisibleItemIndex > 0) 1f else (listState.firstVisibleItemScrollOffset / 100f).coerceAtMost(1f)

    // Keyed on the value, so the callback runs once for each new progress value. For example, an
    // offset of 40px reports 0.4, and any offset of 100px or more, or any first index above 0,
    // reports 1.
    LaunchedEffect(scrollProgress) {
        onScrollProgressChanged(scrollProgress)
    }

    // repeatOnLifecycle runs the block each time the lifecycle reaches RESUMED and cancels it when
    // the lifecycle drops below that. The root check therefore runs on first display and again
    // each time the screen returns to the foreground.
    LaunchedEffect(lifecycleOwner) {
        lifecycleOwner.lifecycle.repeatOnLifecycle(Lifecycle.State.RESUMED) {
            viewModel.checkRootStatusOnResume()
        }
    }

    // Auto-hide the root notification after a few seconds
    LaunchedEffect(showRootNotification) {
        // Because the effect is keyed on the flag, an early dismiss sets it to false and cancels
        // the pending delay. Setting it to true while it is already true changes nothing, so the
        // timer does not restart.
        if (showRootNotification) {
            delay(5000)
            showRootNotification = false
        }
    }

    Column(
        modifier = Modifier
            .fillMaxSize()
            .background(MaterialTheme.colorScheme.background)
    ) {
        // The padding is 16dp around the content and 16dp between items. The blank boxes further
        // down add to this spacing.
        LazyColumn(
            modifier = Modifier.fillMaxSize(),
            state = listState,
            contentPadding = PaddingValues(16.dp),
            verticalArrangement = Arrangement.spacedBy(16.dp)
        ) {
            // The module status card is the first item, so the scroll offset that drives the
            // progress value is measured on it; once it leaves the top the progress is full.
            item {
                AnimatedVisibility(
                    visible = true,
                    enter = slideInVertically(
                        animationSpec = spring(dampingRatio = 0.5f, stiffness = 200f)
                    ) + fadeIn()
                ) {
                    // The card gets both flags, so it can show a loading state before the module
                    // status is known.
                    ModuleStatusCard(
                        isModuleActive = state.isModuleActive,
                        isLoading = state.isLoading
                    )
                }
            }

            item {
                AnimatedVisibility(
                    visible = true,
                    enter = slideInVertically(
                        animationSpec = spring(dampingRatio = 0.5f, stiffness = 200f)
                    ) + fadeIn()
                ) {
                    // Force-close goes straight to the view model. The notification callback only
                    // sets the local flag, which shows the root notice below and starts the
                    // five-second timer.
                    ActionButtonsRow(
                        hasRootAccess = state.hasRootAccess,
                        hapticsEnabled = hapticsEnabled,
                        onForceClose = { viewModel.forceCloseReddit() },
                        onShowRootNotification = { showRootNotification = true }
                    )
                }
            }

            item {
                Column {
                    // The root notice, the gap and the update notice share one list item, so they
                    // appear and disappear together as a block. An offset of -it makes each one
                    // slide in from above by its own height.
                    AnimatedVisibility(
                        visible = showRootNotification,
                        enter = slideInVertically(
                            animationSpec = tween(400),
                            initialOffsetY = { -it }
                        ) + expandVertically(animationSpec = tween(400)) + fadeIn(tween(500, 100)),
                        exit = slideOutVertically(
                            animationSpec = tween(400),
                            targetOffsetY = { -it }
                        ) + shrinkVertically(animationSpec = tween(400)) + fadeOut(tween(200))
                    ) {
                        RootAccessNotificationCard(
                            isVisible = true,
                            hapticsEnabled = hapticsEnabled,
                            onDismiss = { showRootNotification = false }
                        )
                    }

                    // This 12dp gap appears only when both notices are visible. With only one
                    // notice showing, for example the root notice and no update, there is no extra
                    // space.
                    AnimatedVisibility(
                        visible = showRootNotification && state.updateAvailable,
                        enter = slideInVertically(
                            animationSpec = tween(400),
                            initialOffsetY = { -it }
                        ) + expandVertically(animationSpec = tween(400)) + fadeIn(tween(500, 100)),
                        exit = slideOutVertically(
                            animationSpec = tween(400),
                            targetOffsetY = { -it }
                        ) + shrinkVertically(animationSpec = tween(400)) + fadeOut(tween(200))
                    ) {
                        Box(modifier = Modifier.height(12.dp))
                    }

                    // The update card's 12dp bottom padding sits inside its animated area, so it
                    // collapses along with the card.
                    AnimatedVisibility(
                        visible = state.updateAvailable,
                        enter = slideInVertically(
                            animationSpec = tween(400),
                            initialOffsetY = { -it }
                        ) + expandVertically(animationSpec = tween(400)) + fadeIn(tween(500, 100)),
                        exit = slideOutVertically(
                            animationSpec = tween(400),
                            targetOffsetY = { -it }
                        ) + shrinkVertically(animationSpec = tween(400)) + fadeOut(tween(200))
                    ) {
                        UpdateNotificationCard(
                            isVisible = true,
                            latestVersionName = state.latestVersionName,
                            onDownloadClick = {
                                val intent = Intent(Intent.ACTION_VIEW, Uri.parse("https://updates.example/releases/latest"))
                                context.startActivity(intent)
                            },
                            modifier = Modifier.padding(bottom = 12.dp)
                        )
                    }
                }
            }

            item {
                    // Adds 8dp on top of the normal 16dp spacing before the feature toggles.
                    Box(modifier = Modifier.height(8.dp))
                }

            item {
                // The toggle is hidden while the state is loading. If loading is true on first
                // composition, the card slides up from below by its own height once loading ends.
                AnimatedVisibility(
                    visible = !state.isLoading,
                    enter = slideInVertically(
                        initialOffsetY = { it },
                        animationSpec = spring(dampingRatio = 0.5f, stiffness = 200f)
                    ) + fadeIn()
                ) {
                    // isEnabled shows the value held in the view model. This card keeps no local
                    // toggle state, so the switch only moves when uiState emits the new value.
                    FeatureToggleCard(
                        title = "Block Promoted Posts",
                        description = "Remove sponsored posts from your Reddit feed",
                        icon = Icons.AutoMirrored.Filled.ViewList,
                        isEnabled = state.promotedPostsEnabled,
                        onToggle = { enabled ->
                            if (hapticsEnabled) {
                                // The vibration fires before the view model call and only when
                                // haptics are enabled.
                                hapticFeedback.performHapticFeedback(HapticFeedbackType.LongPress)
                            }
                            viewModel.togglePromotedPosts(enabled)
                        }
                    )
                }
            }

            item {
                AnimatedVisibility(
                    visible = !state.isLoading,
                    enter = slideInVertically(
                        initialOffsetY = { it },
                        animationSpec = spring(dampingRatio = 0.5f, stiffness = 200f)
                    ) + fadeIn()
                ) {
                    // This toggle follows the same pattern as the promoted-posts card but is bound
                    // to commentAdsEnabled and toggleCommentAds.
                    FeatureToggleCard(
                        title = "Block Comment Ads",
                        description = "Remove advertisements from comment sections",
                        icon = Icons.Filled.ChatBubble,
                        isEnabled = state.commentAdsEnabled,
                        onToggle = { enabled ->
                            if (hapticsEnabled) {
                                hapticFeedback.performHapticFeedback(HapticFeedbackType.LongPress)
                            }
                            viewModel.toggleCommentAds(enabled)
                        }
                    )
                }
            }
            
            item {
                // The trailing 64dp box and 32dp spacer, along with two more 16dp gaps and the
                // 16dp bottom padding, leave about 144dp of empty space under the last toggle.
                Box(modifier = Modifier.height(64.dp))
            }

            item {
                Spacer(modifier = Modifier.height(32.dp))
            }
        }
    }
}
