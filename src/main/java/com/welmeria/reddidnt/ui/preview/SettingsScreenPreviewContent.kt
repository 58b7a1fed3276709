package com.welmeria.reddidnt.ui.preview

import androidx.compose.runtime.Composable
import com.welmeria.reddidnt.ui.settings.SettingsScreen

// Preview content lambdas that each show the settings screen with its default arguments
object SettingsScreenPreviewContent {
  /**
   * All three lambdas render the same screen and pass no arguments.
   */
  internal val firstPreview: @Composable () -> Unit = {
    SettingsScreen()
  }

  /**
   * Same as firstPreview: a no-op back action and the default viewModel().
   */
  internal val secondPreview: @Composable () -> Unit = {
    SettingsScreen()
  }

  internal val thirdPreview: @Composable () -> Unit = {
    SettingsScreen()
  }
}
