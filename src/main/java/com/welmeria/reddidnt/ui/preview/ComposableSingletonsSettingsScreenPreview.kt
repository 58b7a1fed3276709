package com.welmeria.reddidnt.ui.preview

import androidx.compose.runtime.Composable
import com.welmeria.reddidnt.ui.settings.SettingsScreen

// Preview content lambdas that each show the settings screen with its default arguments
object `ComposableSingletons$SettingsScreenPreviewKt` {
  /**
   * All three lambdas render the same screen and pass no arguments.
   */
  internal val `lambda$-1587739066`: @Composable () -> Unit = {
    SettingsScreen()
  }

  internal val `lambda$-189245780`: @Composable () -> Unit = {
    SettingsScreen()
  }

  internal val `lambda$2098911535`: @Composable () -> Unit = {
    SettingsScreen()
  }
}
