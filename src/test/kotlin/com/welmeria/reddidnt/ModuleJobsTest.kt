/*
 * Runs each job of the module end to end: toggles are saved through SettingsRepositoryXposed,
 * loadModule hands the class named in assets/xposed_init the target package and its own class
 * loader, and target methods are then called through XposedBridge.callHooked so that any hook
 * decides the result. Toggles saved after loading still change later calls, with no reload in
 * between.
 */
package com.welmeria.reddidnt

import android.app.Application
import androidx.test.core.app.ApplicationProvider
import com.welmeria.reddidnt.data.SettingsRepository
import com.welmeria.reddidnt.data.SettingsRepositoryXposed
import com.welmeria.reddidnt.debug.ConfigDebugHelper
import com.welmeria.reddidnt.hooks.features.FeatureConfig
import com.welmeria.reddidnt.status.ModuleStatusChecker
import de.robv.android.xposed.XposedBridge
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.io.File
import java.util.Properties

/** One test for each job of the module, through the entry named in assets/xposed_init. */
@RunWith(RobolectricTestRunner::class)
class ModuleJobsTest {
    /**
     * A getter rather than a stored value, because Robolectric gives each test a new Application.
     */
    private val app: Application get() = ApplicationProvider.getApplicationContext()

    /**
     * The setters suspend, hence runBlocking; the values land in the preferences that loadModule
     * links into xposed.data.dir for the hooked side to read.
     */
    private fun saveToggles(promoted: Boolean, comments: Boolean) = runBlocking {
        SettingsRepositoryXposed(app).setPromotedPostsEnabled(promoted)
        SettingsRepositoryXposed(app).setCommentAdsEnabled(comments)
    }

    /** Loads the module into the stand-in target app; returns a call of the target's method through the framework. */
    private fun loadTarget(): (String, String) -> Any? {
        val (dir, loader) = targetApp()
        loadModule(app, "com.reddit.frontpage", loader, dir.path)
        // Each call builds a fresh instance, so the result reflects the hooks and toggles at call
        // time.
        return { className, methodName ->
            val type = loader.loadClass(className)
            XposedBridge.callHooked(type.getDeclaredMethod(methodName), type.getDeclaredConstructor().newInstance())
        }
    }

    @Test
    fun entryHooksEnabledFeaturesInTargetAndMarksModuleActive() {
        saveToggles(promoted = false, comments = true)
        // Hooks from earlier tests stay in XposedBridge's static map, so only the difference from
        // this snapshot counts.
        val before = XposedBridge.hookedMethods()
        val (dir, loader) = targetApp()
        loadModule(app, "com.reddit.frontpage", loader, dir.path)
        val added = XposedBridge.hookedMethods() - before
        // With promoted posts off and comment ads on, only the comment ad method is expected to
        // gain a hook.
        assertEquals(setOf("com.reddit.comments.ui.CommentAdRenderer.b"), added.map { "${it.declaringClass.name}.${it.name}" }.toSet())

        // Loading into the module's own package with the test's class loader should make
        // isModuleActive, called with no receiver, report true.
        loadModule(app, app.packageName, javaClass.classLoader!!)
        assertEquals(true, XposedBridge.callHooked(ModuleStatusChecker::class.java.getDeclaredMethod("isModuleActive"), null))
    }

    @Test
    fun promotedPostMethodsAreBlockedWhileTheToggleIsOn() {
        saveToggles(promoted = true, comments = true)
        val call = loadTarget()
        assertNull(call("com.reddit.feeds.ui.FeedPostRenderer", "a"))
        // EventLogger uses the same promoted-post string but is expected to run unblocked.
        assertEquals("tracked promoted_post_unit", call("com.reddit.analytics.EventLogger", "track"))
        saveToggles(promoted = false, comments = true)
        assertEquals("shown promoted_post_unit", call("com.reddit.feeds.ui.FeedPostRenderer", "a"))
    }

    @Test
    fun commentAdMethodsAreBlockedWhileTheToggleIsOn() {
        saveToggles(promoted = true, comments = true)
        val call = loadTarget()
        assertNull(call("com.reddit.comments.ui.CommentAdRenderer", "b"))
        saveToggles(promoted = true, comments = false)
        assertEquals("shown comment_ad", call("com.reddit.comments.ui.CommentAdRenderer", "b"))
    }

    @Test
    fun fileConfigIsCreatedAtStartAndWrittenBySettingsRepository() {
        // Expected to create the properties file in the external files dir with both keys set to
        // the text true.
        ConfigDebugHelper.debugFileBasedConfig(app)
        val file = File(app.getExternalFilesDir(null), "reddidnt_config.properties")
        val created = Properties().apply { file.inputStream().use { load(it) } }
        assertEquals("true", created.getProperty("promoted_posts_enabled"))
        assertEquals("true", created.getProperty("comment_ads_enabled"))

        runBlocking {
            SettingsRepositoryXposed(app).setPromotedPostsEnabled(true)
            SettingsRepository(app).setPromotedPostsEnabled(false)
            // If the two repositories kept separate stores, this read would still see true.
            assertFalse("one store for both repositories", SettingsRepositoryXposed(app).promotedPostsEnabled.first())
        }
        // FeatureConfig reads the file, so these show that SettingsRepository's write reached it
        // and left the comment ad key on.
        assertFalse(FeatureConfig.Features.PROMOTED_POSTS)
        assertTrue(FeatureConfig.Features.COMMENT_ADS)
    }
}
