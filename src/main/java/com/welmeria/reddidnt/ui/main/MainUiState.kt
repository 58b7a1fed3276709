/*
 * Immutable snapshot of main-screen state; defaults start loading, with both ad toggles on and no
 * update or root detected.
 */
package com.welmeria.reddidnt.ui.main

data class MainUiState(
    val isModuleActive: Boolean = false,
    val promotedPostsEnabled: Boolean = true,
    val commentAdsEnabled: Boolean = true,
    val isLoading: Boolean = true,
    val hasRootAccess: Boolean = false,
    val updateAvailable: Boolean = false,
    val latestVersionName: String? = null
)
