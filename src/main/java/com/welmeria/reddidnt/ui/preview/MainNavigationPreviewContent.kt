/*
 * Offers two composable lambdas that render MainNavigation with its boolean argument set to true
 * and to false.
 */
package com.welmeria.reddidnt.ui.preview

import androidx.compose.runtime.Composable
import com.welmeria.reddidnt.ui.navigation.MainNavigation

val mainNavigationWithHaptics: @Composable () -> Unit = {
    MainNavigation(true)
}

val mainNavigationWithoutHaptics: @Composable () -> Unit = {
    MainNavigation(false)
}
