package com.welmeria.reddidnt.hooks.features

import android.content.Context
import android.util.Log
import de.robv.android.xposed.XSharedPreferences

/**
 * XSharedPreferences-based feature configuration manager
 * Provides real-time preference access for Xposed hooks
 */
object FeatureConfigXposed {
    
    private const val TAG = "WRHook-FeatureConfigXposed"
    
    // Configuration keys
    private const val PREFS_NAME = "reddidnt_xposed_config"
    private const val KEY_PROMOTED_POSTS = "promoted_posts_enabled"
    private const val KEY_COMMENT_ADS = "comment_ads_enabled"
    
    private var xPrefs: XSharedPreferences? = null
    private lateinit var modulePackageName: String
    
    /**
     * Initialize XSharedPreferences for real-time preference access
     */
    fun init(context: Context) {
        try {
            Log.d(TAG, "Initializing FeatureConfigXposed...")
            Log.d(TAG, "Context package name: ${context.packageName}")
            Log.d(TAG, "Process PID: ${android.os.Process.myPid()}")
            
            // The module's own package name
            modulePackageName = "com.welmeria.reddidnt"
            
            // This reads the module's own preference file by package name, not the hooked app's.
            // The context above is used only for logging.
            xPrefs = XSharedPreferences(modulePackageName, PREFS_NAME)
            
            // Test if we can read preferences
            try {
                // "test_key" is never written here. The value, false unless that key exists, is
                // only logged as a sign that the read did not throw.
                val testRead = xPrefs?.getBoolean("test_key", false) ?: false
                Log.d(TAG, "XSharedPreferences initialized successfully, test read: $testRead")
                Log.d(TAG, "Module package: $modulePackageName")
                Log.d(TAG, "Preferences file: $PREFS_NAME")
                
                // Log current feature settings
                logCurrentSettings()
            } catch (e: Exception) {
                Log.e(TAG, "XSharedPreferences test read failed", e)
            }
        } catch (e: Exception) {
            Log.e(TAG, "Failed to initialize XSharedPreferences", e)
        }
    }
    
    /**
     * Log current feature settings for debugging
     */
    private fun logCurrentSettings() {
        try {
            // Force reload to get latest values
            xPrefs?.reload()
            
            // Read current settings, defaulting to enabled
            val promotedPosts = xPrefs?.getBoolean(KEY_PROMOTED_POSTS, true) ?: true
            val commentAds = xPrefs?.getBoolean(KEY_COMMENT_ADS, true) ?: true
            
            Log.d(TAG, "Current XSharedPreferences settings:")
            Log.d(TAG, "  $KEY_PROMOTED_POSTS: $promotedPosts")
            Log.d(TAG, "  $KEY_COMMENT_ADS: $commentAds")
            Log.d(TAG, "  XSharedPreferences object: ${xPrefs != null}")
        } catch (e: Exception) {
            Log.e(TAG, "Failed to log current settings", e)
        }
    }
    
    /**
     * Get enabled features based on current preferences
     * Uses real-time preference reading for instant updates!
     */
    fun getEnabledFeatures(): List<AdBlockerFeature> {
        Log.d(TAG, "Getting enabled features from XSharedPreferences...")
        val features = mutableListOf<AdBlockerFeature>()
        
        // Each Features access calls reload(), so one call reloads the preferences twice. A change
        // made between the two reads can show up in only one of the flags.
        if (Features.PROMOTED_POSTS) {
            Log.d(TAG, "Adding PromotedPostBlocker")
            features.add(PromotedPostBlocker())
        } else {
            Log.d(TAG, "PromotedPostBlocker is disabled")
        }
        
        if (Features.COMMENT_ADS) {
            Log.d(TAG, "Adding CommentAdBlocker")
            features.add(CommentAdBlocker())
        } else {
            Log.d(TAG, "CommentAdBlocker is disabled")
        }
        
        Log.d(TAG, "Total enabled features: ${features.size}")
        return features
    }
    
    /**
     * Check if XSharedPreferences is available
     */
    fun isInitialized(): Boolean {
        // This only means the XSharedPreferences object was built. It says nothing about whether
        // the file is readable, since reads fall back to true.
        val initialized = xPrefs != null
        Log.d(TAG, "XSharedPreferences initialized: $initialized")
        return initialized
    }
    
    /**
     * Feature availability checks - reads from XSharedPreferences on every access
     */
    object Features {
        
        /**
         * Whether promoted post blocking is enabled
         */
        val PROMOTED_POSTS: Boolean 
            get() {
                // reload() runs on every access so a toggle changed in the module applies without
                // restarting the hooked app. The cost is a preference reload on each check.
                try {
                    // Force reload to get latest values
                    xPrefs?.reload()
                    
                    // Read current setting, defaulting to enabled
                    val enabled = xPrefs?.getBoolean(KEY_PROMOTED_POSTS, true) ?: true
                    
                    // Add debug logging occasionally
                    if (System.currentTimeMillis() % 10 == 0L) { // Only when the clock's millis end in 0
                        Log.v(TAG, "PROMOTED_POSTS real-time check: $enabled")
                    }
                    
                    return enabled
                } catch (e: Exception) {
                    Log.e(TAG, "Failed to read PROMOTED_POSTS, using default", e)
                    // A failed read returns true, the same result as a missing key or a null
                    // xPrefs, so blocking stays on whenever the setting cannot be read.
                    return true
                }
            }
        
        /**
         * Whether comment ads blocking is enabled
         */
        val COMMENT_ADS: Boolean 
            get() {
                try {
                    // Force reload to get latest values
                    xPrefs?.reload()
                    
                    // Read current setting, defaulting to enabled
                    val enabled = xPrefs?.getBoolean(KEY_COMMENT_ADS, true) ?: true
                    
                    // Add debug logging occasionally
                    if (System.currentTimeMillis() % 10 == 0L) { // Only when the clock's millis end in 0
                        Log.v(TAG, "COMMENT_ADS real-time check: $enabled")
                    }
                    
                    return enabled
                } catch (e: Exception) {
                    Log.e(TAG, "Failed to read COMMENT_ADS, using default", e)
                    return true
                }
            }
    }
    
    /**
     * Log current feature status for debugging
     */
    fun logCurrentStatus() {
        try {
            xPrefs?.reload()
            // These defaults of true match the Features getters, so the logged status agrees with
            // what the hooks will use.
            val promotedPosts = xPrefs?.getBoolean(KEY_PROMOTED_POSTS, true) ?: true
            val commentAds = xPrefs?.getBoolean(KEY_COMMENT_ADS, true) ?: true
            
            Log.i(TAG, "\uD83D\uDD27 Current Configuration Status:")
            Log.i(TAG, "  Promoted Posts Blocking: ${if (promotedPosts) "ENABLED" else "DISABLED"}")
            Log.i(TAG, "  Comment Ads Blocking: ${if (commentAds) "ENABLED" else "DISABLED"}")
        } catch (e: Exception) {
            Log.e(TAG, "Failed to log current status", e)
        }
    }
}
