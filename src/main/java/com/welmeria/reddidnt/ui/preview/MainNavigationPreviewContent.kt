package com.welmeria.reddidnt.ui.preview

import androidx.compose.runtime.Composable
import com.welmeria.reddidnt.ui.navigation.MainNavigation

/**
 * Each lambda fixes one value of MainNavigation's Boolean argument, covering both branches.
 */
val mainNavigationTrue: @Composable () -> Unit = {
    MainNavigation(true)
}

val mainNavigationFalse: @Composable () -> Unit = {
    MainNavigation(false)
}
