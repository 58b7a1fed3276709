/*
 * Stores two boolean toggles, promoted posts and comment ads, in a Preferences DataStore and
 * copies each change into a properties file in the app's external files directory. Reads come only
 * from the DataStore flows. Each setter edits the DataStore first and then rewrites the file with
 * every key already in it plus the changed one. File errors are logged and swallowed, so a failed
 * file write leaves the DataStore value in place.
 */
package com.welmeria.reddidnt.data

import android.content.Context
import android.util.Log
import androidx.datastore.core.DataStore
import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.core.booleanPreferencesKey
import androidx.datastore.preferences.core.edit
import java.io.File
import java.util.Properties
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.map

class SettingsRepository(private val context: Context) {
    
    /**
     * A missing key maps to true, so both features count as enabled until a setter stores false.
     */
    val promotedPostsEnabled: Flow<Boolean> = context.dataStore.data.map {
        it[PROMOTED_POSTS_KEY] ?: true
    }
    
    val commentAdsEnabled: Flow<Boolean> = context.dataStore.data.map {
        it[COMMENT_ADS_KEY] ?: true
    }
    
    suspend fun setPromotedPostsEnabled(enabled: Boolean) {
        context.dataStore.edit { 
            it[PROMOTED_POSTS_KEY] = enabled
        }
        // Runs only after edit returns, so the file follows the DataStore commit; if edit throws,
        // the file is not touched.
        updateConfigFile(KEY_PROMOTED_POSTS, enabled)
    }
    
    suspend fun setCommentAdsEnabled(enabled: Boolean) {
        context.dataStore.edit { 
            it[COMMENT_ADS_KEY] = enabled
        }
        updateConfigFile(KEY_COMMENT_ADS, enabled)
    }
    
    private fun updateConfigFile(key: String, value: Boolean) {
        try {
            Log.d(TAG, "Updating config file: $key = $value")
            val externalDir = context.getExternalFilesDir(null)
            Log.d(TAG, "External files dir: ${externalDir?.absolutePath}")
            
            // When there is no external files directory, the change stays in the DataStore only.
            if (externalDir == null) {
                Log.e(TAG, "External files directory is null")
                return
            }
            
            val configFile = File(externalDir, CONFIG_FILE)
            Log.d(TAG, "Config file path: ${configFile.absolutePath}")
            Log.d(TAG, "Config file exists before update: ${configFile.exists()}")
            
            // Load existing properties or create new ones
            val properties = Properties()
            // Loading first keeps the other key; e.g. setting comment ads to false when
            // promoted_posts_enabled=true is already in the file writes both lines back.
            if (configFile.exists()) {
                configFile.inputStream().use { properties.load(it) }
                Log.d(TAG, "Loaded ${properties.size} existing properties")
            } else {
                Log.d(TAG, "Config file doesn't exist, will create new one")
            }
            
            properties.setProperty(key, value.toString())
            Log.d(TAG, "Set property: $key = $value")
            
            // Save the updated properties
            configFile.outputStream().use { output ->
                properties.store(output, "Reddidn't Configuration")
            }
            Log.d(TAG, "Successfully saved config file")
            Log.d(TAG, "Config file exists after save: ${configFile.exists()}")
            Log.d(TAG, "Config file size after save: ${configFile.length()} bytes")
            
            // Verify the file contents
            val verifyProperties = Properties()
            // Re-reads the saved file only to log the stored value; the result is not used
            // otherwise.
            configFile.inputStream().use { verifyProperties.load(it) }
            Log.d(TAG, "Verification - saved value for $key: ${verifyProperties.getProperty(key)}")
            
        } catch (e: Exception) {
            // Any exception is logged at warning level and not rethrown, so the setters still
            // return normally.
            Log.w(TAG, "Failed to update config file: ${e.message}", e)
        }
    }
    
    companion object {
        /**
         * preferencesDataStore keeps one instance per delegate, and two on the "settings" file
         * would conflict, so this reads SettingsRepositoryXposed's and both share the same store.
         */
        private val Context.dataStore: DataStore<Preferences> get() = with(SettingsRepositoryXposed) { this@dataStore.dataStore }

        private val PROMOTED_POSTS_KEY = booleanPreferencesKey(KEY_PROMOTED_POSTS)
        private val COMMENT_ADS_KEY = booleanPreferencesKey(KEY_COMMENT_ADS)
        
        /**
         * These key names serve as both the DataStore keys and the property names, so renaming one
         * changes both stores.
         */
        private const val CONFIG_FILE = "reddidnt_config.properties"
        private const val KEY_PROMOTED_POSTS = "promoted_posts_enabled"
        private const val KEY_COMMENT_ADS = "comment_ads_enabled"
        private const val TAG = "Reddidnt-SettingsRepo"
    }
}
