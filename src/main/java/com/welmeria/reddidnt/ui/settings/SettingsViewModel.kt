/*
 * Holds the settings state in a StateFlow and mirrors it to a private SharedPreferences file.
 * Loading runs once at construction and reads all three keys, defaulting to SettingsUiState's
 * values. Each setter copies the current state with one field changed and writes the matching key.
 */
package com.welmeria.reddidnt.ui.settings

import android.app.Application
import androidx.core.content.edit
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch

class SettingsViewModel(
    application: Application
) : AndroidViewModel(application) {
    
    /**
     * Only this class writes the mutable flow, and the UI observes the read-only uiState view of
     * it.
     */
    private val _uiState = MutableStateFlow(SettingsUiState())
    val uiState: StateFlow<SettingsUiState> = _uiState.asStateFlow()
    
    private val sharedPrefs = application.getSharedPreferences("reddidnt_settings", Application.MODE_PRIVATE)
    
    /**
     * Kotlin runs initializers in declaration order, so this block must stay below sharedPrefs or
     * it would read an uninitialized property.
     */
    init {
        loadSettings()
    }
    
    private fun loadSettings() {
        // Load theme mode by ordinal
        val themeModeOrdinal = sharedPrefs.getInt("theme_mode", ThemeMode.SYSTEM.ordinal)
        val hapticsEnabled = sharedPrefs.getBoolean("haptics_enabled", true)
        val useDynamicColors = sharedPrefs.getBoolean("use_dynamic_colors", false)
        
        // The saved int indexes ThemeMode.entries, so a stored 2 yields DARK; reordering or
        // inserting enum constants changes what saved values mean.
        _uiState.value = SettingsUiState(
            themeMode = ThemeMode.entries[themeModeOrdinal],
            hapticsEnabled = hapticsEnabled,
            useDynamicColors = useDynamicColors
        )
    }
    
    fun setThemeMode(themeMode: ThemeMode) {
        // The flow updates before the write, so collectors see the change at once; edit without
        // commit = true applies asynchronously.
        viewModelScope.launch {
            _uiState.value = _uiState.value.copy(themeMode = themeMode)
            sharedPrefs.edit { putInt("theme_mode", themeMode.ordinal) }
        }
    }
    
    fun setHapticsEnabled(enabled: Boolean) {
        viewModelScope.launch {
            _uiState.value = _uiState.value.copy(hapticsEnabled = enabled)
            sharedPrefs.edit { putBoolean("haptics_enabled", enabled) }
        }
    }
    
    fun setUseDynamicColors(enabled: Boolean) {
        viewModelScope.launch {
            _uiState.value = _uiState.value.copy(useDynamicColors = enabled)
            sharedPrefs.edit { putBoolean("use_dynamic_colors", enabled) }
        }
    }
}
