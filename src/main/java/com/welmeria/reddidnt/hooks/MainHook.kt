package com.welmeria.reddidnt.hooks

import android.app.ActivityThread
import com.welmeria.reddidnt.hooks.features.FeatureConfigXposed
import com.welmeria.reddidnt.status.ModuleStatusChecker
import de.robv.android.xposed.IXposedHookLoadPackage
import de.robv.android.xposed.XC_MethodHook
import de.robv.android.xposed.XposedBridge
import de.robv.android.xposed.callbacks.XC_LoadPackage
import org.luckypray.dexkit.DexKitBridge

/**
 * The module's entry, named in assets/xposed_init: the Xposed framework calls it for each app it
 * loads into.
 */
class MainHook : IXposedHookLoadPackage {

    companion object {
        private const val TARGET_PACKAGE = "com.reddit.frontpage"
        private const val MODULE_PACKAGE = "com.welmeria.reddidnt"
    }

    override fun handleLoadPackage(lpparam: XC_LoadPackage.LoadPackageParam) {
        // Every other package is ignored: the framework calls this entry for each app, but it acts
        // in only these two.
        when (lpparam.packageName) {
            TARGET_PACKAGE -> hookTarget(lpparam)
            // The module's own app: its status check answers true once the framework runs it.
            MODULE_PACKAGE -> XposedBridge.hookMethod(
                lpparam.classLoader.loadClass(ModuleStatusChecker::class.java.name).getDeclaredMethod("isModuleActive"),
                object : XC_MethodHook() {
                    override fun beforeHookedMethod(param: MethodHookParam) {
                        // Set before the call, so the method body never runs and its own false is
                        // never returned.
                        param.result = true
                    }
                }
            )
        }
    }

    private fun hookTarget(lpparam: XC_LoadPackage.LoadPackageParam) {
        XposedBridge.log("(WRHook-Main): Loaded ${lpparam.packageName}")
        // The target's Application does not exist yet; the system context serves the logging in init.
        FeatureConfigXposed.init(ActivityThread.currentActivityThread().systemContext)
        // The bridge searches the target's APK and is closed when the block ends, so every feature
        // must find its methods inside it.
        DexKitBridge.create(lpparam.appInfo.sourceDir).use { bridge ->
            for (feature in FeatureConfigXposed.getEnabledFeatures()) {
                val hooks = feature.applyHooks(bridge, lpparam.classLoader)
                // Logged per feature, so a feature whose searches no longer match shows up with
                // zero hooks.
                XposedBridge.log("(WRHook-Main): ${feature.featureName} applied $hooks hooks")
            }
        }
    }
}
