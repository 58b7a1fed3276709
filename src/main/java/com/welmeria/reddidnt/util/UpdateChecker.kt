/*
 * Checks a release endpoint for a version code above the built-in 2 and exposes the result as
 * Compose state that the UI can observe. checkForUpdate first reuses a newer version cached in
 * shared preferences. It then applies the 24-hour limit, and only after that fetches and parses
 * the latest release's tag. A newer version stays cached until clearUpdateFlag removes it. The
 * check time is stored only when the fetched release is not newer.
 */
package com.welmeria.reddidnt.util

import android.content.Context
import android.util.Log
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.core.content.edit
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import org.json.JSONObject
import java.net.HttpURLConnection
import java.net.URL

object UpdateChecker {
    private const val TAG = "WRHook-UpdateChecker"
    private const val PREFS_NAME = "update_checker_prefs"
    private const val KEY_LAST_CHECK_TIME = "last_check_time"
    private const val KEY_LAST_FOUND_VERSION = "last_found_version"
    private const val KEY_LAST_FOUND_VERSION_NAME = "last_found_version_name"
    
    // 24 hours in milliseconds
    private const val CHECK_INTERVAL_MS = 24 * 60 * 60 * 1000L
    
    private const val GITHUB_API_URL = "https://api.github.com/repos/Xposed-Modules-Repo/com.welmeria.reddidnt/releases/latest"

    // Observable state for UI
    var latestVersion by mutableStateOf<String?>(null)
    var latestVersionName by mutableStateOf<String?>(null)
    
    // Debug state
    var lastCheckResult by mutableStateOf<String?>(null)

    /**
     * Runs on the IO dispatcher and returns true only when a version code greater than 2 is known,
     * either from the cache or from the fetch; every path sets lastCheckResult.
     */
    suspend fun checkForUpdate(context: Context): Boolean = withContext(Dispatchers.IO) {
        val prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
        val now = System.currentTimeMillis()
        val lastCheck = prefs.getLong(KEY_LAST_CHECK_TIME, 0L)
        val lastFoundVersion = prefs.getString(KEY_LAST_FOUND_VERSION, null)
        val lastFoundVersionName = prefs.getString(KEY_LAST_FOUND_VERSION_NAME, null)
        
        // Check if we already know about a newer version from a previous check
        if (lastFoundVersion != null && compareVersionCode(lastFoundVersion, "2") > 0) {
            // While a newer version stays cached, each call returns true here with no network
            // access or time check, until clearUpdateFlag clears it.
            latestVersion = lastFoundVersion
            latestVersionName = lastFoundVersionName
            lastCheckResult = "Already found newer version: $lastFoundVersion"
            return@withContext true
        }

        // Rate limiting: check at most once every 24 hours
        if (now - lastCheck < CHECK_INTERVAL_MS) {
            // With no stored time, lastCheck is 0, so the first call always gets past this check.
            lastCheckResult = "Checked recently, skipping."
            return@withContext false
        }

        Log.i(TAG, "Checking for updates... Last check: $lastCheck, Now: $now")

        try {
            // The system property reddidnt.releases.url points the check at another server.
            val url = URL(System.getProperty("reddidnt.releases.url", GITHUB_API_URL))
            val connection = url.openConnection() as HttpURLConnection
            connection.connectTimeout = 5000
            connection.readTimeout = 5000
            connection.requestMethod = "GET"

            connection.connect()
            
            // An HTTP error status makes inputStream throw, which ends in the catch below; the
            // connection is closed either way.
            val response = try { connection.inputStream.bufferedReader().use { it.readText() } } finally { connection.disconnect() }
            val json = JSONObject(response)
            val tagName = json.getString("tag_name")
            
            // Tag format: "versionCode-versionName" or just "versionCode"
            val parts = tagName.split("-")
            // For a tag "5-1.4" the code is "5" and the name "1.4"; for "5" both are "5"; for
            // "5-1.4-beta" the name is only "1.4".
            val remoteVersionCode = parts[0]
            val remoteVersionName = if (parts.size > 1) parts[1] else tagName
            
            // Try to parse as a number, fallback to string comparison if needed
            // Current version is 2
            if (compareVersionCode(remoteVersionCode, "2") > 0) {
                // Only the found version is written here, not the check time.
                prefs.edit {
                    putString(KEY_LAST_FOUND_VERSION, remoteVersionCode)
                    putString(KEY_LAST_FOUND_VERSION_NAME, remoteVersionName)
                }
                latestVersion = remoteVersionCode
                latestVersionName = remoteVersionName
                lastCheckResult = "Newer version found: $remoteVersionCode ($remoteVersionName)"
                Log.i(TAG, "New version found: $remoteVersionCode ($remoteVersionName)")
                return@withContext true
            } else {
                // Update last check time even if no new version found
                prefs.edit {
                    // A failed fetch never reaches this line, so after an error the next call
                    // tries the network again.
                    putLong(KEY_LAST_CHECK_TIME, now)
                }
                latestVersion = null
                latestVersionName = null
                lastCheckResult = "No update found. Current: 2"
                Log.i(TAG, "No update found. Current version: 2")
                return@withContext false
            }
        } catch (e: Exception) {
            // The exception message is kept for the debug display, while latestVersion and
            // latestVersionName keep their previous values.
            lastCheckResult = "Error: ${e.message}"
            Log.e(TAG, "Update check failed", e)
            return@withContext false
        }
    }
    
    private fun compareVersionCode(v1: String, v2: String): Int {
        return try {
            // Numeric comparison ranks "10" above "2". If either string is not a whole number,
            // plain string order is used, so "v3" against "2" is positive because 'v' sorts after
            // '2'.
            v1.toLong().compareTo(v2.toLong())
        } catch (e: Exception) {
            v1.compareTo(v2)
        }
    }

    /**
     * Drops the cached newer version and clears the observable fields but leaves any stored check
     * time in place, so the next checkForUpdate still honours the 24-hour limit if a time was
     * recorded.
     */
    fun clearUpdateFlag(context: Context) {
        val prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
        prefs.edit {
            remove(KEY_LAST_FOUND_VERSION)
            remove(KEY_LAST_FOUND_VERSION_NAME)
        }
        latestVersion = null
        latestVersionName = null
    }
}
