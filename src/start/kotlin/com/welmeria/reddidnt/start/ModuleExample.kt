package com.welmeria.reddidnt.start

import android.content.pm.ApplicationInfo
import com.welmeria.reddidnt.data.SettingsRepositoryXposed
import com.welmeria.reddidnt.status.ModuleStatusChecker
import de.robv.android.xposed.IXposedHookLoadPackage
import de.robv.android.xposed.XposedBridge
import de.robv.android.xposed.callbacks.XC_LoadPackage
import kotlinx.coroutines.runBlocking
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import java.io.File
import java.lang.reflect.Modifier
import java.net.URLClassLoader
import java.nio.file.Files

/**
 * Does the Xposed framework's part for the module, and no more: the app saves the toggles given as
 * -Dpromoted=on|off and -Dcomments=on|off, the class named in assets/xposed_init is created and
 * loaded into the stand-in target app (target/target-app), each of the target's methods is called
 * through the XposedBridge stand-in, and then the module is loaded into its own app.
 * start/module.sh runs it; it is not part of the test run.
 */
@RunWith(RobolectricTestRunner::class)
class ModuleExample {

    @Test
    fun run() {
        val app = RuntimeEnvironment.getApplication()
        // Any value other than on, including off, turns the toggle off.
        val promoted = System.getProperty("promoted", "on") == "on"
        val comments = System.getProperty("comments", "on") == "on"
        runBlocking {
            SettingsRepositoryXposed(app).setPromotedPostsEnabled(promoted)
            SettingsRepositoryXposed(app).setCommentAdsEnabled(comments)
        }
        println("== App saved: Block Promoted Posts=$promoted, Block Comment Ads=$comments")

        // The framework lets the hooked app read the module's preferences from its data folder.
        val dataRoot = Files.createTempDirectory("xposed-data")
        // Named by package, so the framework's path for this package reaches the app's real data
        // folder.
        Files.createSymbolicLink(dataRoot.resolve(app.packageName), app.dataDir.toPath())
        // Set before the entry runs, since that is when the module first reads its preferences.
        System.setProperty("xposed.data.dir", dataRoot.toString())

        // Trim drops the file's trailing newline, which would make the class name fail to load.
        val entryName = app.assets.open("xposed_init").bufferedReader().readText().trim()
        val entry = Class.forName(entryName).getDeclaredConstructor().newInstance() as IXposedHookLoadPackage
        val targetApp = File("target/target-app")
        // With no parent, the target's classes are loaded apart from this test's loader, as in a
        // separate app.
        val loader = URLClassLoader(arrayOf(targetApp.toURI().toURL()), null)
        entry.handleLoadPackage(XC_LoadPackage.LoadPackageParam().apply {
            packageName = "com.reddit.frontpage"
            classLoader = loader
            // MainHook hands this path to DexKit to search.
            appInfo = ApplicationInfo().apply { sourceDir = targetApp.path }
        })

        println("== com.reddit.frontpage")
        val hooked = XposedBridge.hookedMethods()
        // Sorted so the output order is the same on every run.
        targetApp.walk().filter { it.extension == "class" }.sorted().forEach { file ->
            val type = loader.loadClass(file.relativeTo(targetApp).path.removeSuffix(".class").replace('/', '.'))
            for (method in type.declaredMethods.filter { Modifier.isPublic(it.modifiers) }) {
                // Each public method is called on a new instance, so every target class needs a
                // no-argument constructor.
                val result = XposedBridge.callHooked(method, type.getDeclaredConstructor().newInstance())
                val how = if (method in hooked) "hooked" else "not hooked"
                // Null is read as blocked, since the comment-ad hook returns null; a method that
                // itself returns null prints the same.
                println("${type.name}.${method.name}() [$how]: ${if (result == null) "blocked" else "ran -> $result"}")
            }
        }

        // Loaded second with the test's own loader, where ModuleStatusChecker is the app's own
        // class.
        entry.handleLoadPackage(XC_LoadPackage.LoadPackageParam().apply {
            packageName = app.packageName
            classLoader = ModuleExample::class.java.classLoader
        })
        val check = ModuleStatusChecker::class.java.getDeclaredMethod("isModuleActive")
        // Static method, so no receiver; true shows that MainHook's hook took effect.
        println("== ${app.packageName}: ModuleStatusChecker.isModuleActive() = ${XposedBridge.callHooked(check, null)}")
    }
}
