/*
 * Checks the rules under the module's jobs: how FeatureConfig parses its file, when UpdateChecker
 * sends a request to a local releases server, how MainNavigationDragHandler turns drags into tab
 * changes, which fixture methods the blockers hook, and how settings persist. Hook checks diff
 * XposedBridge's static map against a snapshot taken first.
 */
package com.welmeria.reddidnt

import android.app.Application
import android.content.Context
import androidx.activity.compose.setContent
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.hapticfeedback.HapticFeedback
import androidx.compose.ui.hapticfeedback.HapticFeedbackType
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onRoot
import androidx.compose.ui.test.performTouchInput
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import com.welmeria.reddidnt.data.SettingsRepositoryXposed
import com.welmeria.reddidnt.hooks.features.CommentAdBlocker
import com.welmeria.reddidnt.hooks.features.FeatureConfig
import com.welmeria.reddidnt.hooks.features.PromotedPostBlocker
import com.welmeria.reddidnt.ui.navigation.MainNavigationDragHandler
import com.welmeria.reddidnt.ui.settings.SettingsUiState
import com.welmeria.reddidnt.ui.settings.SettingsViewModel
import com.welmeria.reddidnt.ui.settings.ThemeMode
import com.welmeria.reddidnt.util.UpdateChecker
import de.robv.android.xposed.XposedBridge
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.luckypray.dexkit.DexKitBridge
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import java.io.File

/** The rules, branches and error paths that the jobs rest on. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w1000dp-h800dp-mdpi")
class RulesTest {
    @get:Rule
    val compose = createEmptyComposeRule()

    private val app: Application get() = ApplicationProvider.getApplicationContext()

    @Test
    fun featureConfigReadsMissingKeysAsTrueOtherTextAsFalseAndKeepsTheOtherKey() {
        // init is expected to create the file; overwriting it right after leaves one key, so a
        // missing key reads as true and the text yes as false.
        FeatureConfig.init(app)
        val file = File(app.getExternalFilesDir(null), "reddidnt_config.properties")
        file.writeText("comment_ads_enabled=yes\n")
        assertTrue(FeatureConfig.Features.PROMOTED_POSTS)
        assertFalse(FeatureConfig.Features.COMMENT_ADS)
        FeatureConfig.setPromotedPostsEnabled(false)
        assertFalse(FeatureConfig.Features.PROMOTED_POSTS)
        // Setting one key must leave the other line as written, yes and all.
        assertTrue(file.readText().contains("comment_ads_enabled=yes"))
    }

    @Test
    fun updateCheckerRateLimitsRemembersNewerVersionsAndSplitsTags() = runBlocking {
        // The server's lambda reads answer on each request, so reassigning it changes the next
        // reply; the tag 5-1.2 is expected to give the name 1.2, the part after the dash.
        var answer = 200 to """{"tag_name": "5-1.2"}"""
        val (server, requests) = releasesServer { answer }
        try {
            assertTrue(UpdateChecker.checkForUpdate(app))
            assertEquals("1.2", UpdateChecker.latestVersionName)
            answer = 404 to ""
            // While a newer version is remembered, the check answers true without a request, so
            // the count stays 1.
            assertTrue("a remembered newer version answers without a request", UpdateChecker.checkForUpdate(app))
            assertEquals(1, requests())

            // Clearing the flag allows a new request; a tag without a dash is expected to be taken
            // whole.
            UpdateChecker.clearUpdateFlag(app)
            answer = 200 to """{"tag_name": "5"}"""
            assertTrue(UpdateChecker.checkForUpdate(app))
            assertEquals("5", UpdateChecker.latestVersionName)

            UpdateChecker.clearUpdateFlag(app)
            answer = 404 to ""
            // This 404 is request 3; the next check still sends request 4 because the failure
            // stored no time, and the one after sends none because that success was within 24
            // hours.
            assertFalse(UpdateChecker.checkForUpdate(app))
            answer = 200 to """{"tag_name": "2-1.0"}"""
            assertFalse("a failed request stores no check time", UpdateChecker.checkForUpdate(app))
            assertEquals(4, requests())
            assertFalse("checked within 24 h", UpdateChecker.checkForUpdate(app))
            assertEquals(4, requests())
        } finally {
            server.stop(0)
        }
    }

    @Test
    fun dragSwitchesTabsPastTheThresholdTowardTheOtherTabOnly() {
        val tab = mutableStateOf(0)
        val offset = mutableStateOf(0f)
        var haptics = 0
        val feedback = object : HapticFeedback {
            override fun performHapticFeedback(hapticFeedbackType: HapticFeedbackType) {
                haptics++
            }
        }
        fun handler(hapticsEnabled: Boolean) =
            MainNavigationDragHandler(mutableStateOf(false), 250f, hapticsEnabled, feedback, offset, tab, 1000)
        val current: MutableState<MainNavigationDragHandler> = mutableStateOf(handler(true))
        val scenario = ActivityScenario.launch(MainActivity::class.java)
        // The handler is both the key and the block of pointerInput, so replacing current.value
        // restarts input handling with the new handler.
        scenario.onActivity { it.setContent { Box(Modifier.fillMaxSize().pointerInput(current.value, current.value)) } }
        // With release false the finger stays down, so the offset can be read mid-gesture.
        fun drag(dx: Float, release: Boolean = true) = compose.onRoot().performTouchInput {
            down(center)
            moveBy(Offset(dx / 2, 0f))
            moveBy(Offset(dx / 2, 0f))
            if (release) up()
        }

        // From tab 0 only a negative drag counts: -100 stays under the threshold and +400 goes the
        // wrong way.
        drag(-100f)
        assertEquals("under the threshold", 0, tab.value)
        drag(400f)
        assertEquals("away from the other tab", 0, tab.value)
        // A -2000 pull is held at -1000; releasing moves to tab 1, resets the offset and fires one
        // haptic.
        drag(-2000f, release = false)
        assertEquals("a full pull toward the other tab", -1000f, offset.value)
        compose.onRoot().performTouchInput { up() }
        assertEquals(1, tab.value)
        assertEquals(0f, offset.value)
        assertEquals(1, haptics)

        // From tab 1 the other tab lies to the right, so +2000 is held at 1000; moving back 3000
        // gives a net -1000 the wrong way, expected to shrink to a fifth, -200, and releasing
        // keeps tab 1.
        drag(2000f, release = false)
        assertEquals(1000f, offset.value)
        compose.onRoot().performTouchInput { moveBy(Offset(-3000f, 0f)) }
        assertEquals("20% the other way", -200f, offset.value)
        compose.onRoot().performTouchInput { up() }
        assertEquals(1, tab.value)

        // waitForIdle lets recomposition install the haptics-off handler before the next drag,
        // which switches to tab 0 with the counter still at 1.
        current.value = handler(false)
        compose.waitForIdle()
        drag(400f)
        assertEquals(0, tab.value)
        assertEquals("no haptics when disabled", 1, haptics)
        scenario.close()
    }

    @Test
    fun promotedPostBlockerHooksOnlyMethodsScoringThreeOrMore() {
        val before = XposedBridge.hookedMethods()
        // The posts fixtures are scanned with the test's own loader; exactly two methods should
        // qualify, and the return value counts them.
        val hooks = PromotedPostBlocker().applyHooks(DexKitBridge.create("target/test-classes/com/fixture/posts"), javaClass.classLoader!!)
        val hooked = (XposedBridge.hookedMethods() - before).map { "${it.declaringClass.simpleName}.${it.name}" }.toSet()
        assertEquals(setOf("SponsoredUnit.loadUnit", "FeedCard.render"), hooked)
        assertEquals(2, hooks)
    }

    @Test
    fun commentAdBlockerAddsTheHighPriorityBonusToTheScore() {
        val before = XposedBridge.hookedMethods()
        // In the comments fixtures only CommentThread.b is expected to qualify.
        val hooks = CommentAdBlocker().applyHooks(DexKitBridge.create("target/test-classes/com/fixture/comments"), javaClass.classLoader!!)
        val hooked = (XposedBridge.hookedMethods() - before).map { "${it.declaringClass.simpleName}.${it.name}" }.toSet()
        assertEquals(setOf("CommentThread.b"), hooked)
        assertEquals(1, hooks)
    }

    @Test
    fun settingsViewModelSavesAndLoadsEachSetting() {
        // Without this reset a view model would be built with an earlier test's Application.
        resetViewModelFactory()
        assertEquals(SettingsUiState(), SettingsViewModel(app).uiState.value)
        SettingsViewModel(app).apply {
            setThemeMode(ThemeMode.LIGHT)
            setHapticsEnabled(false)
            setUseDynamicColors(true)
        }
        // A new view model reading the saved values shows that each setter persisted, not just
        // changed in-memory state.
        assertEquals(SettingsUiState(ThemeMode.LIGHT, hapticsEnabled = false, useDynamicColors = true), SettingsViewModel(app).uiState.value)
    }

    @Test
    fun settingsRepositoryXposedWritesBothStoresAndKeepsChoicesOnDefaults() = runBlocking {
        val repository = SettingsRepositoryXposed(app)
        repository.setPromotedPostsEnabled(false)
        // The getBoolean defaults below are the opposite of the expected values, so each assertion
        // proves its key was written.
        val prefs = app.getSharedPreferences("reddidnt_xposed_config", Context.MODE_PRIVATE)
        assertFalse(repository.promotedPostsEnabled.first())
        assertFalse(prefs.getBoolean("promoted_posts_enabled", true))
        // initializeDefaults must fill the missing comment ads key with true while keeping the
        // earlier false choice.
        repository.initializeDefaults()
        assertFalse(prefs.getBoolean("promoted_posts_enabled", true))
        assertTrue(prefs.getBoolean("comment_ads_enabled", false))
    }
}
