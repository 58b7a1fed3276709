/*
 * Two separate debug entry points. Each one initializes one of the two feature config objects with
 * the given context and then logs what that object reports. The file-based path logs two flags
 * after init. The XSharedPreferences path logs whether init succeeded and leaves the rest of the
 * status output to FeatureConfigXposed.
 */
package com.welmeria.reddidnt.debug

import android.content.Context
import android.util.Log
import com.welmeria.reddidnt.hooks.features.FeatureConfig
import com.welmeria.reddidnt.hooks.features.FeatureConfigXposed

/**
 * Loads both feature configurations at app start and logs what each one reads.
 */
object ConfigDebugHelper {
    /**
     * Tag shared by both debug logs, so one logcat filter shows both configs side by side.
     */
    private const val TAG = "WRHook-ConfigDebug"

    fun debugFileBasedConfig(context: Context) {
        FeatureConfig.init(context)
        Log.d(TAG, "File config: promoted_posts=${FeatureConfig.Features.PROMOTED_POSTS}, comment_ads=${FeatureConfig.Features.COMMENT_ADS}")
    }

    fun debugXSharedPrefsConfig(context: Context) {
        FeatureConfigXposed.init(context)
        Log.d(TAG, "XSharedPreferences initialized: ${FeatureConfigXposed.isInitialized()}")
        FeatureConfigXposed.logCurrentStatus()
    }
}
