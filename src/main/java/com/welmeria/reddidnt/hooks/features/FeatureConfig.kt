/*
 * Keeps two on/off switches in a Java properties file under the app's external files directory and
 * turns them into a list of blocker objects. init must run first: it sets the configFile field and
 * writes a file with both switches set to true when none exists. Until then, every load returns
 * empty properties and every save is skipped. The setters read the whole file, change one key,
 * write it all back, then read it again to log what was stored. Each getter in Features rereads
 * the file, so getEnabledFeatures reflects the file as it is at the time of the call.
 */
package com.welmeria.reddidnt.hooks.features

import android.content.Context
import android.util.Log
import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream
import java.util.Properties

/**
 * Configuration manager for feature toggles using external config file
 */
object FeatureConfig {
    
    private const val TAG = "WRHook-FeatureConfig"
    private const val CONFIG_FILE = "reddidnt_config.properties"
    
    // Configuration keys
    private const val KEY_PROMOTED_POSTS = "promoted_posts_enabled"
    private const val KEY_COMMENT_ADS = "comment_ads_enabled"
    
    /**
     * Stays null until init finds an external files directory; loadProperties and saveProperties
     * check it and fall back to empty properties or to no write.
     */
    private var configFile: File? = null
    
    /**
     * Initialize the config file location using external storage
     */
    fun init(context: Context) {
        try {
            Log.d(TAG, "Initializing FeatureConfig...")
            Log.d(TAG, "Context package name: ${context.packageName}")
            Log.d(TAG, "Process name: ${android.os.Process.myPid()}")
            
            // getExternalFilesDir returns null when shared storage is unavailable; configFile then
            // stays null and the feature getters fall back to their default of true.
            val externalDir = context.getExternalFilesDir(null)
            if (externalDir != null) {
                configFile = File(externalDir, CONFIG_FILE)
                Log.d(TAG, "Config file initialized: ${configFile?.absolutePath}")
                Log.d(TAG, "External files dir: ${externalDir.absolutePath}")
                Log.d(TAG, "Config file exists: ${configFile?.exists()}")
                
                // Create default config if it doesn't exist
                if (!configFile!!.exists()) {
                    Log.d(TAG, "Config file doesn't exist, creating default...")
                    createDefaultConfig()
                } else {
                    Log.d(TAG, "Config file exists, loading current settings...")
                    logCurrentSettings()
                }
            } else {
                Log.e(TAG, "Failed to get external files directory")
            }
        } catch (e: Exception) {
            // Any exception from the steps above is logged and swallowed, so init never throws to
            // its caller and may leave configFile set without a file on disk.
            Log.e(TAG, "Failed to initialize config file", e)
        }
    }
    
    /**
     * Create default configuration file
     */
    private fun createDefaultConfig() {
        try {
            Log.d(TAG, "Creating default config...")
            // Both defaults are the string "true", which parses back through String.toBoolean as
            // enabled.
            val defaultProps = Properties().apply {
                setProperty(KEY_PROMOTED_POSTS, "true")
                setProperty(KEY_COMMENT_ADS, "true")
            }
            saveProperties(defaultProps)
            Log.d(TAG, "Created default config file with promoted_posts=true, comment_ads=true")
        } catch (e: Exception) {
            Log.e(TAG, "Failed to create default config", e)
        }
    }
    
    /**
     * Log current settings for debugging
     */
    private fun logCurrentSettings() {
        try {
            val props = loadProperties()
            Log.d(TAG, "Current settings:")
            Log.d(TAG, "  promoted_posts_enabled: ${props.getProperty(KEY_PROMOTED_POSTS, "not found")}")
            Log.d(TAG, "  comment_ads_enabled: ${props.getProperty(KEY_COMMENT_ADS, "not found")}")
            Log.d(TAG, "  Total properties: ${props.size}")
        } catch (e: Exception) {
            Log.e(TAG, "Failed to log current settings", e)
        }
    }
    
    /**
     * Load properties from external file
     */
    private fun loadProperties(): Properties {
        // Returned on every path: a null configFile, a missing file or a read error each yield an
        // empty or partly filled Properties, which the getters then treat through their "true"
        // defaults.
        val props = Properties()
        try {
            val file = configFile
            if (file == null) {
                Log.e(TAG, "Config file is null")
                return props
            }
            
            Log.d(TAG, "Loading properties from: ${file.absolutePath}")
            Log.d(TAG, "File exists: ${file.exists()}")
            Log.d(TAG, "File can read: ${file.canRead()}")
            Log.d(TAG, "File length: ${file.length()}")
            
            if (file.exists()) {
                // use closes the stream even when load throws; Properties.load reads key=value
                // lines as ISO 8859-1 text.
                FileInputStream(file).use { props.load(it) }
                Log.d(TAG, "Successfully loaded ${props.size} properties")
                props.forEach { (key, value) ->
                    Log.d(TAG, "  Property: $key = $value")
                }
            } else {
                Log.w(TAG, "Config file does not exist")
            }
        } catch (e: Exception) {
            Log.e(TAG, "Failed to load properties", e)
        }
        return props
    }
    
    /**
     * Save properties to external file
     */
    private fun saveProperties(props: Properties) {
        try {
            val file = configFile
            if (file == null) {
                Log.e(TAG, "Config file is null, cannot save")
                return
            }
            
            Log.d(TAG, "Saving properties to: ${file.absolutePath}")
            Log.d(TAG, "Properties to save:")
            props.forEach { (key, value) ->
                Log.d(TAG, "  $key = $value")
            }
            
            // FileOutputStream truncates the file before store writes, so the whole key set is
            // rewritten each time; store also writes the given comment line and a timestamp
            // comment.
            FileOutputStream(file).use { props.store(it, "Reddidn't Configuration") }
            Log.d(TAG, "Successfully saved properties")
            Log.d(TAG, "File exists after save: ${file.exists()}")
            Log.d(TAG, "File length after save: ${file.length()}")
        } catch (e: Exception) {
            Log.e(TAG, "Failed to save properties", e)
        }
    }
    
    /**
     * Update promoted posts setting
     */
    fun setPromotedPostsEnabled(enabled: Boolean) {
        try {
            Log.d(TAG, "Setting promoted posts enabled: $enabled")
            // Loading first keeps the other key in the file; saving a fresh Properties holding
            // only this key would drop it.
            val props = loadProperties()
            props.setProperty(KEY_PROMOTED_POSTS, enabled.toString())
            saveProperties(props)
            Log.d(TAG, "Updated promoted posts setting: $enabled")
            
            // Verify the setting was saved
            val verifyProps = loadProperties()
            val verifyValue = verifyProps.getProperty(KEY_PROMOTED_POSTS, "not found")
            Log.d(TAG, "Verification: promoted posts setting is now: $verifyValue")
        } catch (e: Exception) {
            Log.e(TAG, "Failed to update promoted posts setting", e)
        }
    }
    
    /**
     * Update comment ads setting
     */
    fun setCommentAdsEnabled(enabled: Boolean) {
        try {
            Log.d(TAG, "Setting comment ads enabled: $enabled")
            // Same read, change and write order as setPromotedPostsEnabled, touching only the
            // comment ads key.
            val props = loadProperties()
            props.setProperty(KEY_COMMENT_ADS, enabled.toString())
            saveProperties(props)
            Log.d(TAG, "Updated comment ads setting: $enabled")
            
            // Verify the setting was saved
            val verifyProps = loadProperties()
            val verifyValue = verifyProps.getProperty(KEY_COMMENT_ADS, "not found")
            Log.d(TAG, "Verification: comment ads setting is now: $verifyValue")
        } catch (e: Exception) {
            Log.e(TAG, "Failed to update comment ads setting", e)
        }
    }
    
    /**
     * Feature availability checks
     */
    object Features {
        
        /**
         * Whether promoted post blocking is enabled
         */
        val PROMOTED_POSTS: Boolean 
            get() {
                Log.d(TAG, "Reading PROMOTED_POSTS setting...")
                val props = loadProperties()
                // A missing key defaults to "true", while toBoolean is true only for "true" in any
                // letter case, so a stored "yes" or "1" reads as disabled.
                val value = props.getProperty(KEY_PROMOTED_POSTS, "true").toBoolean()
                Log.d(TAG, "PROMOTED_POSTS = $value")
                return value
            }
        
        /**
         * Whether comment ads blocking is enabled
         */
        val COMMENT_ADS: Boolean 
            get() {
                Log.d(TAG, "Reading COMMENT_ADS setting...")
                val props = loadProperties()
                // Parsed as in PROMOTED_POSTS: an absent key means enabled, and any value other
                // than a case-insensitive "true" means disabled.
                val value = props.getProperty(KEY_COMMENT_ADS, "true").toBoolean()
                Log.d(TAG, "COMMENT_ADS = $value")
                return value
            }
    }
    
    /**
     * Get all enabled features as a list of AdBlockerFeature instances
     */
    fun getEnabledFeatures(): List<AdBlockerFeature> {
        Log.d(TAG, "Getting enabled features...")
        val features = mutableListOf<AdBlockerFeature>()
        
        // Each check rereads the file separately, and new blocker instances are built on every
        // call. For example, a file holding only promoted_posts_enabled=false yields a list with a
        // single CommentAdBlocker.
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
}
