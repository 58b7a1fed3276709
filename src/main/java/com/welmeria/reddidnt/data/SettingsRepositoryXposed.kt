/*
 * Keeps two ad-filter toggles, promoted posts and comment ads, in a DataStore for the app's UI,
 * and mirrors each write into a separate SharedPreferences file that Xposed hooks read. Each
 * setter edits the DataStore first, then copies the value into the mirror with a synchronous
 * commit. Unless the mirror write fails, which is only logged, both stores hold the new value once
 * the setter returns. The flows expose only the DataStore side and read an absent key as true.
 * initializeDefaults writes true into the mirror for any missing key, matching the flows' default
 * without touching the DataStore.
 */
package com.welmeria.reddidnt.data

import android.content.Context
import android.content.SharedPreferences
import android.util.Log
import androidx.datastore.core.DataStore
import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.core.booleanPreferencesKey
import androidx.datastore.preferences.core.edit
import androidx.datastore.preferences.preferencesDataStore
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.map

class SettingsRepositoryXposed(private val context: Context) {


    companion object {
        private const val TAG = "WRHook-SettingsRepositoryXposed"
        private const val XPOSED_PREFS_NAME = "reddidnt_xposed_config"
        private const val KEY_PROMOTED_POSTS = "promoted_posts_enabled"
        private const val KEY_COMMENT_ADS = "comment_ads_enabled"
        /**
         * The delegate gives one DataStore per process for "settings"; a second DataStore on the
         * same file would conflict, so keep this the only one: SettingsRepository reads it too.
         */
        internal val Context.dataStore: DataStore<Preferences> by preferencesDataStore(name = "settings")
        private val PROMOTED_POSTS_KEY = booleanPreferencesKey(KEY_PROMOTED_POSTS)
        private val COMMENT_ADS_KEY = booleanPreferencesKey(KEY_COMMENT_ADS)
    }
    
    /**
     * Created on first use. MODE_WORLD_READABLE lets another process read the file; where the
     * platform rejects that mode with SecurityException, the same file name opens in private mode
     * instead.
     */
    private val xposedPrefs: SharedPreferences by lazy {
        try {
            // Try to create world-readable preferences for Xposed
            context.getSharedPreferences(XPOSED_PREFS_NAME, Context.MODE_WORLD_READABLE)
        } catch (e: SecurityException) {
            Log.w(TAG, "Failed to create world-readable preferences, using private mode", e)
            // Fallback to private mode
            context.getSharedPreferences(XPOSED_PREFS_NAME, Context.MODE_PRIVATE)
        }
    }
    
    /**
     * Emits on every DataStore change. A key never written yields true, so a fresh install shows
     * both filters on.
     */
    val promotedPostsEnabled: Flow<Boolean> = context.dataStore.data
        .map { preferences ->
            preferences[PROMOTED_POSTS_KEY] ?: true // Default to true
        }
    
    val commentAdsEnabled: Flow<Boolean> = context.dataStore.data
        .map { preferences ->
            preferences[COMMENT_ADS_KEY] ?: true // Default to true
        }
    
    /**
     * The suspend edit finishes before the mirror write, so if the DataStore edit throws, the
     * mirror is left unchanged.
     */
    suspend fun setPromotedPostsEnabled(enabled: Boolean) {
        Log.d(TAG, "Setting promoted posts enabled: $enabled")
        context.dataStore.edit { preferences ->
            preferences[PROMOTED_POSTS_KEY] = enabled
        }
        
        // Also update XSharedPreferences for Xposed hooks
        updateXposedPreferences(KEY_PROMOTED_POSTS, enabled)
        Log.i(TAG, "🔄 SETTINGS_CHANGED: promoted_posts=$enabled")
    }
    
    suspend fun setCommentAdsEnabled(enabled: Boolean) {
        Log.d(TAG, "Setting comment ads enabled: $enabled")
        context.dataStore.edit { preferences ->
            preferences[COMMENT_ADS_KEY] = enabled
        }
        
        // Also update XSharedPreferences for Xposed hooks
        updateXposedPreferences(KEY_COMMENT_ADS, enabled)
        Log.i(TAG, "🔄 SETTINGS_CHANGED: comment_ads=$enabled")
    }
    
    /**
     * Any exception is logged and swallowed, so callers cannot tell a failed mirror write from a
     * successful one.
     */
    private fun updateXposedPreferences(key: String, value: Boolean) {
        try {
            Log.d(TAG, "Updating XSharedPreferences: $key = $value")
            val editor = xposedPrefs.edit()
            editor.putBoolean(key, value)
            val success = editor.commit() // Use commit() for immediate write
            Log.d(TAG, "XSharedPreferences update ${if (success) "successful" else "failed"}")
            
            // Verify the write by reading back
            val verifyValue = xposedPrefs.getBoolean(key, !value)
            Log.d(TAG, "Verification: $key is now: $verifyValue")
            
            // Debug: Check all preferences
            val allPrefs = xposedPrefs.all
            Log.d(TAG, "All XSharedPreferences:")
            for ((k, v) in allPrefs) {
                Log.d(TAG, "  $k = $v")
            }
        } catch (e: Exception) {
            Log.e(TAG, "Failed to update XSharedPreferences", e)
        }
    }
    
    fun initializeDefaults() {
        try {
            Log.d(TAG, "Initializing default XSharedPreferences...")
            // This checks contains rather than getBoolean, so an explicit false already stored is
            // kept instead of being reset to true.
            if (!xposedPrefs.contains(KEY_PROMOTED_POSTS)) {
                Log.d(TAG, "Setting default for $KEY_PROMOTED_POSTS")
                updateXposedPreferences(KEY_PROMOTED_POSTS, true)
            }
            if (!xposedPrefs.contains(KEY_COMMENT_ADS)) {
                Log.d(TAG, "Setting default for $KEY_COMMENT_ADS")
                updateXposedPreferences(KEY_COMMENT_ADS, true)
            }
            Log.d(TAG, "XSharedPreferences initialization complete")
        } catch (e: Exception) {
            Log.e(TAG, "Failed to initialize defaults", e)
        }
    }
}
