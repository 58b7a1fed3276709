/*
 * Drives MainActivity end to end under Robolectric and checks each user-facing job through screen
 * text, saved preferences and files. Module status comes from a Robolectric shadow with a settable
 * flag. Root access and force stop are steered through the su-denied, su-prompt and force-stopped
 * marker files in the STUB_STATE folder. The update check talks to a local server started by
 * releasesServer. Every test starts from launch(), and tearDown resets the shared markers and
 * flag.
 */
package com.welmeria.reddidnt

import android.content.Context
import android.content.Intent
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import androidx.compose.ui.graphics.toArgb
import androidx.compose.ui.test.assertIsOff
import androidx.compose.ui.test.assertIsOn
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.onRoot
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTouchInput
import androidx.compose.ui.test.swipeLeft
import androidx.compose.ui.test.swipeRight
import androidx.lifecycle.ViewModelProvider
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import com.welmeria.reddidnt.data.SettingsRepositoryXposed
import com.welmeria.reddidnt.status.ModuleStatusChecker
import com.welmeria.reddidnt.ui.main.MainViewModel
import com.welmeria.reddidnt.ui.theme.darkColorScheme
import org.junit.After
import org.junit.Before
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import kotlinx.coroutines.runBlocking
import java.io.File
import java.time.Duration

/**
 * Replaces ModuleStatusChecker.isModuleActive with a settable flag. instrumentedPackages in the
 * Config below is what lets Robolectric shadow a class from the app's own package.
 */
@Implements(ModuleStatusChecker::class)
class ShadowModuleStatusChecker {
    companion object {
        /**
         * Static, so it outlives each test; tearDown sets it back to false.
         */
        var active = false

        @JvmStatic
        @Implementation
        fun isModuleActive() = active
    }
}

/** One test for each job of the settings app, through MainActivity as a user starts it. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w400dp-h800dp", instrumentedPackages = ["com.welmeria.reddidnt.status"], shadows = [ShadowModuleStatusChecker::class])
class AppJobsTest {
    /**
     * An empty rule starts no activity, so each test can seed preferences or marker files before
     * calling launch().
     */
    @get:Rule
    val compose = createEmptyComposeRule()

    private val app: Context get() = ApplicationProvider.getApplicationContext()
    /**
     * File(null) throws, so this class cannot even be constructed unless the STUB_STATE
     * environment variable is set.
     */
    private val stubState = File(System.getenv("STUB_STATE")).apply { mkdirs() }
    private lateinit var scenario: ActivityScenario<MainActivity>

    private fun launch() {
        scenario = ActivityScenario.launch(MainActivity::class.java)
        compose.waitForIdle()
    }

    /**
     * scenario.onActivity runs the block on the main thread before returning, so result is set by
     * the time it is read. The !! fails if the block itself returns null.
     */
    private fun <T> onActivity(block: (MainActivity) -> T): T {
        var result: T? = null
        scenario.onActivity { result = block(it) }
        return result!!
    }

    /**
     * Finds the largest last-haptic constant of any view in the window. Scanning the whole
     * hierarchy catches the feedback on whichever view Compose performed it. Callers only compare
     * values before and after an action.
     */
    private fun lastHaptic(): Int = onActivity { activity ->
        fun walk(view: View): List<Int> = listOf(shadowOf(view).lastHapticFeedbackPerformed()) +
            ((view as? ViewGroup)?.let { group -> (0 until group.childCount).flatMap { walk(group.getChildAt(it)) } } ?: emptyList())
        // max() would throw on an empty list, but the decor view always contributes its own entry.
        walk(activity.window.decorView).max()
    }

    /**
     * Idles the main looper on each poll, so posted work can run before the condition is checked
     * again, up to 5 seconds.
     */
    private fun waitFor(condition: () -> Boolean) =
        compose.waitUntil(5_000) { shadowOf(Looper.getMainLooper()).idle(); condition() }

    @Before
    fun setUp() {
        resetViewModelFactory()
    }

    @After
    fun tearDown() {
        scenario.close()
        // Marker files steer the su behaviour of the next launch; one left behind would change
        // another test's root state.
        File(stubState, "su-denied").delete()
        File(stubState, "su-prompt").delete()
        File(stubState, "force-stopped").delete()
        ShadowModuleStatusChecker.active = false
    }

    @Test
    fun launchAppliesSavedThemeRunsLoadersAndShowsTabs() {
        // theme_mode is seeded before launch so the activity starts with the saved value. The
        // status bar check below expects that value to mean Dark.
        app.getSharedPreferences("reddidnt_settings", Context.MODE_PRIVATE).edit().putInt("theme_mode", 2).commit()
        launch()
        compose.onNodeWithText("Home").assertExists()
        compose.onNodeWithText("Settings").assertExists()
        compose.onNodeWithText("Block Promoted Posts").assertExists()
        assertEquals(darkColorScheme.surface.toArgb(), onActivity { it.window.statusBarColor })
        // The file-based config written to external files at startup shows that its loader ran.
        assertTrue(File(app.getExternalFilesDir(null), "reddidnt_config.properties").exists())
    }

    @Test
    fun tabsSwitchByTapAndSwipeWithHapticsOnlyWhenEnabled() {
        app.getSharedPreferences("reddidnt_settings", Context.MODE_PRIVATE).edit().putBoolean("haptics_enabled", false).commit()
        launch()
        // Baseline taken before any interaction. With haptics off, it must be unchanged after both
        // tab taps and swipes.
        val none = lastHaptic()
        compose.onNodeWithText("Settings").performClick()
        compose.onNodeWithText("Theme").assertExists()
        // swipeRight goes from Settings back to Home, and swipeLeft goes forward to Settings.
        compose.onRoot().performTouchInput { swipeRight() }
        compose.onNodeWithText("Block Promoted Posts").assertExists()
        compose.onRoot().performTouchInput { swipeLeft() }
        compose.onNodeWithText("Theme").assertExists()
        assertEquals(none, lastHaptic())

        // Turns haptics on from the Settings tab itself; the next swipe must then record
        // LONG_PRESS.
        compose.onNodeWithText("Haptic Feedback").performClick()
        compose.onRoot().performTouchInput { swipeRight() }
        compose.onNodeWithText("Block Promoted Posts").assertExists()
        assertEquals(android.view.HapticFeedbackConstants.LONG_PRESS, lastHaptic())
    }

    @Test
    fun moduleStatusIsRecheckedEveryTenSeconds() {
        launch()
        compose.onNodeWithText("Module Inactive").assertExists()
        ShadowModuleStatusChecker.active = true
        // Advances the looper's clock by ten seconds so the periodic recheck fires without a real
        // wait.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10))
        compose.onNodeWithText("Module Active").assertExists()
    }

    @Test
    fun featureTogglesWriteBothStoresAndSurviveRestart() {
        // Both stores start enabled, so both toggles render on and the first click turns promoted
        // posts off.
        runBlocking {
            SettingsRepositoryXposed(app).setPromotedPostsEnabled(true)
            SettingsRepositoryXposed(app).setCommentAdsEnabled(true)
        }
        launch()
        compose.onNodeWithText("Block Promoted Posts").assertIsOn().performClick()
        waitFor { !app.getSharedPreferences("reddidnt_xposed_config", Context.MODE_PRIVATE).getBoolean("promoted_posts_enabled", true) }
        // The restart must read the saved values back: promoted posts off, comment ads still on.
        scenario.close()
        launch()
        compose.onNodeWithText("Block Promoted Posts").assertIsOff().performClick()
        compose.onNodeWithText("Block Comment Ads").assertIsOn()
        waitFor { app.getSharedPreferences("reddidnt_xposed_config", Context.MODE_PRIVATE).getBoolean("promoted_posts_enabled", false) }
    }

    @Test
    fun forceCloseRunsSuWithRootAndShowsNoticeWithout() {
        // su-prompt exists during launch and during the click, and each wait starts only after the
        // marker is deleted.
        val prompt = File(stubState, "su-prompt").apply { createNewFile() }
        launch()
        prompt.delete()
        // Reads MainViewModel through the activity's ViewModelProvider, so the test can wait on
        // the root check result directly.
        waitFor { onActivity { ViewModelProvider(it)[MainViewModel::class.java].uiState.value.hasRootAccess } }
        prompt.createNewFile()
        compose.onNodeWithText("Force Close Reddit").performClick()
        prompt.delete()
        waitFor { File(stubState, "force-stopped").exists() }
        // The force-stopped marker records the package name that was stopped.
        assertEquals("com.reddit.frontpage", File(stubState, "force-stopped").readText().trim())
        scenario.close()

        // With su-denied present, the second launch has no root, so the button must show the
        // notice instead.
        File(stubState, "su-denied").createNewFile()
        launch()
        compose.onNodeWithText("Force Close Reddit").performClick()
        compose.onNodeWithText("Root access required").assertExists()
        compose.onNodeWithText("Dismiss").performClick()
        compose.onNodeWithText("Root access required").assertDoesNotExist()
        compose.onNodeWithText("Force Close Reddit").performClick()
        // After 5.5 s on the compose clock, the notice from the second click must be gone, and the
        // marker still holds the package from the rooted run.
        compose.mainClock.advanceTimeBy(5_500)
        compose.onNodeWithText("Root access required").assertDoesNotExist()
        assertEquals("com.reddit.frontpage", File(stubState, "force-stopped").readText().trim())
    }

    @Test
    fun newerReleaseShowsUpdateCardThatOpensReleasesPage() {
        // The server's tag is 5-1.2, and the test expects the card to show it as v1.2.
        val (server, _) = releasesServer { 200 to """{"tag_name": "5-1.2"}""" }
        try {
            launch()
            waitFor { compose.onAllNodesWithText("v1.2").fetchSemanticsNodes().isNotEmpty() }
            compose.onNodeWithText("Download").performClick()
            // Robolectric's application shadow captures the started intent instead of opening a
            // browser.
            val opened = shadowOf(app as android.app.Application).nextStartedActivity
            assertEquals(Intent.ACTION_VIEW, opened.action)
            assertTrue(opened.dataString!!.endsWith("/releases/latest"))
        } finally {
            // Stopped in finally so that a failed assertion doesn't leave the server running into
            // later tests.
            server.stop(0)
        }
    }

    @Test
    fun settingsApplyAtOnceAndAreSaved() {
        launch()
        compose.onNodeWithText("Settings").performClick()
        compose.onNodeWithText("Dark").performClick()
        // Lets the theme change reach the window before its status bar color is read.
        compose.waitForIdle()
        assertEquals(darkColorScheme.surface.toArgb(), onActivity { it.window.statusBarColor })
        compose.onNodeWithText("Haptic Feedback").performClick()
        compose.onNodeWithText("Dynamic Colors").performClick()
        compose.waitForIdle()
        val prefs = app.getSharedPreferences("reddidnt_settings", Context.MODE_PRIVATE)
        // Dark is saved as 2, the same value the first test seeds. One click each must leave
        // haptics off and dynamic colors on.
        assertEquals(2, prefs.getInt("theme_mode", -1))
        assertFalse(prefs.getBoolean("haptics_enabled", true))
        assertTrue(prefs.getBoolean("use_dynamic_colors", false))
    }
}
