/*
 * Keeps the main screen's state in one MainUiState flow, and each check replaces that state
 * through copy. On creation it writes default settings, reads module and root status, and mirrors
 * two repository setting flows into the state. It also re-checks module status every ten seconds
 * and runs one update check. UI actions write settings through the repository, clear the update
 * flag, or, when root is known, run a shell command that stops Reddit. Every coroutine runs in
 * viewModelScope, so all of them stop when the view model is cleared.
 */
package com.welmeria.reddidnt.ui.main

import android.app.Application
import android.util.Log
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.viewModelScope
import com.welmeria.reddidnt.data.SettingsRepositoryXposed
import com.welmeria.reddidnt.status.ModuleStatusChecker
import com.welmeria.reddidnt.util.UpdateChecker
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class MainViewModel(application: Application) : AndroidViewModel(application) {

    private val settingsRepository = SettingsRepositoryXposed(application)
    /**
     * Makes the update check run at most once per view model, since the flag is set before the
     * suspending call.
     */
    private var updateChecked = false

    private val _uiState = MutableStateFlow(MainUiState())
    val uiState: StateFlow<MainUiState> = _uiState.asStateFlow()

    init {
        settingsRepository.initializeDefaults()
        checkModuleStatus()
        checkRootAccess()
        observeSettings()
        startStatusPolling()
        viewModelScope.launch { checkForUpdateIfNeeded() }
    }

    private suspend fun checkForUpdateIfNeeded() {
        if (updateChecked) return
        updateChecked = true
        val context = getApplication<Application>().applicationContext
        val hasUpdate = UpdateChecker.checkForUpdate(context)
        val versionName = UpdateChecker.latestVersionName
        // An update shows only when the checker returns true and also has a version name, e.g.
        // "2.1" becomes "v2.1". Any other outcome clears both fields.
        if (hasUpdate && versionName != null) {
            _uiState.value = _uiState.value.copy(
                updateAvailable = true,
                latestVersionName = "v$versionName"
            )
        } else {
            _uiState.value = _uiState.value.copy(
                updateAvailable = false,
                latestVersionName = null
            )
        }
    }

    fun clearUpdateFlag() {
        val context = getApplication<Application>().applicationContext
        UpdateChecker.clearUpdateFlag(context)
        // Clears the in-memory fields at once, as well as the flag the checker stores.
        _uiState.value = _uiState.value.copy(updateAvailable = false, latestVersionName = null)
    }

    private fun startStatusPolling() {
        viewModelScope.launch {
            // Loops until viewModelScope is cancelled, with delay as the cancellation point and
            // 10000 ms between checks.
            while (true) {
                delay(10000)
                checkModuleStatus()
            }
        }
    }

    private fun checkModuleStatus() {
        // Check if Xposed framework recognizes our module
        val isActive = try {
            ModuleStatusChecker.isModuleActive()
        } catch (e: Exception) {
            false
        }

        // isLoading turns false after the first check, whatever the result, and any exception
        // counts as inactive.
        _uiState.value = _uiState.value.copy(
            isModuleActive = isActive,
            isLoading = false
        )
    }

    private fun isModuleActive(): Boolean {
        return ModuleStatusChecker.isModuleActive()
    }

    private fun checkRootAccess() {
        viewModelScope.launch {
            // su may wait on the root manager's prompt, so it runs off the main thread.
            val hasRoot = withContext(Dispatchers.IO) { try {
                val process = Runtime.getRuntime().exec("su --version")
                val exitCode = process.waitFor()
                // Root counts as present only when su exits with code 0, and a missing su binary
                // throws, which gives false.
                exitCode == 0
            } catch (e: Exception) {
                false
            } }
            
            _uiState.value = _uiState.value.copy(
                hasRootAccess = hasRoot
            )
        }
    }

    private fun observeSettings() {
        viewModelScope.launch {
            // combine emits once both flows have emitted and again on each change, while the empty
            // collect only keeps it running.
            combine(
                settingsRepository.promotedPostsEnabled,
                settingsRepository.commentAdsEnabled
            ) { promotedPosts, commentAds ->
                _uiState.value = _uiState.value.copy(
                    promotedPostsEnabled = promotedPosts,
                    commentAdsEnabled = commentAds
                )
            }.collect { }
        }
    }

    fun togglePromotedPosts(enabled: Boolean) {
        // The state is not changed here, and the new value comes back through observeSettings.
        viewModelScope.launch {
            settingsRepository.setPromotedPostsEnabled(enabled)
        }
    }

    fun toggleCommentAds(enabled: Boolean) {
        viewModelScope.launch {
            settingsRepository.setCommentAdsEnabled(enabled)
        }
    }

    fun forceCloseReddit() {
        // Relies on the last root check, so nothing happens while root is unknown or denied.
        if (!_uiState.value.hasRootAccess) return
        
        viewModelScope.launch(Dispatchers.IO) {
            try {
                val process = Runtime.getRuntime().exec(arrayOf("su", "-c", "am force-stop com.reddit.frontpage"))
                // The exit code is ignored, so only exceptions get logged.
                process.waitFor()
            } catch (e: Exception) {
                Log.e("WRHook-ForceClose", "Failed to force close Reddit: ${e.message}")
            }
        }
    }

    fun checkRootStatusOnResume() {
        // Re-check root access when returning to the app if it isn't available yet
        if (!_uiState.value.hasRootAccess) {
            checkRootAccess()
        }
    }
}
