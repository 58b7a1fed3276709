/*
 * Builds a SettingsRepository from the given context and suspends until each of the two settings
 * flows emits its first value.
 */
package com.welmeria.reddidnt.data

import android.content.Context
import kotlinx.coroutines.flow.first

object SettingsSync {
    suspend fun syncSettings(context: Context) {
        val settingsRepository = SettingsRepository(context)
        
        // Read the current value of each setting once
        val promotedPosts = settingsRepository.promotedPostsEnabled.first()
        val commentAds = settingsRepository.commentAdsEnabled.first()
    }
}
