/*
 * Finds app methods whose bytecode references the promoted post string and hooks the ones a
 * name-based heuristic rates as likely ad rendering. DexKit supplies the candidates. Constructors
 * are dropped, and each remaining method is scored by isLikelyAdRenderingMethod. Any method
 * scoring 3 or more gets a before-hook. While the promoted posts feature flag is on, that hook
 * makes the call return null without running its body. applyHooks always takes the targeted path
 * and reports how many hooks were installed.
 */
package com.welmeria.reddidnt.hooks.features

import com.welmeria.reddidnt.hooks.features.discovery.AdMethodDiscovery

import de.robv.android.xposed.XC_MethodHook
import de.robv.android.xposed.XposedBridge

import org.luckypray.dexkit.DexKitBridge
import org.luckypray.dexkit.query.FindMethod
import org.luckypray.dexkit.query.matchers.MethodMatcher
import org.luckypray.dexkit.result.MethodData

/**
 * Blocks promoted/sponsored posts from appearing in Reddit feeds using a targeted approach.
 * Hooks methods that process promoted post data to prevent UI creation.
 *
 * Strategy: Targeted Method Hooking
 * - Uses DexKit to find methods that process promoted post data
 * - Targets methods with "promoted_post_unit" string reference
 * - Returns null to prevent UI creation when promoted posts are processed
 */
class PromotedPostBlocker : AdBlockerFeature {
    override val featureName = "PromotedPostBlocker"

    companion object {
        private const val TAG = "WRHook-PromotedPost"

        private const val USE_DISCOVERY_MODE = false
        /**
         * DexKit matches this text against string constants used inside method bodies, so changing
         * it changes the whole candidate set.
         */
        private const val TARGET_RESOURCE_ID = "promoted_post_unit"
    }

    /**
     * The return value is the count of hooks actually installed, which is 0 when nothing matched
     * or the search threw.
     */
    override fun applyHooks(bridge: DexKitBridge, classLoader: ClassLoader): Int {
        XposedBridge.log("(WRHook-PromotedPost): 🎯 Running in TARGETED MODE")
        return runTargetedMode(bridge, classLoader)
    }

    /**
     * Runs the AdMethodDiscovery system to find promoted post methods
     */
    private fun runDiscoveryMode(bridge: DexKitBridge, classLoader: ClassLoader): Int {
        val discovery = AdMethodDiscovery()
        val config = AdMethodDiscovery.Configs.promotedPosts()

        val result = discovery.runDiscovery(bridge, classLoader, config)
        result.printSummary()

        return result.totalHooksApplied
    }

    /**
     * Targeted approach: hooks methods referencing the promoted post resource id string
     */
    private fun runTargetedMode(bridge: DexKitBridge, classLoader: ClassLoader): Int {
        try {
            XposedBridge.log("(WRHook-PromotedPost): Searching for $TARGET_RESOURCE_ID methods...")

            // usingStrings selects any method whose code loads this exact string literal, across
            // the dex files the bridge has loaded.
            val targetMethods = bridge.findMethod(
                FindMethod.create().matcher(MethodMatcher.create().usingStrings(TARGET_RESOURCE_ID))
            )

            if (targetMethods.isEmpty()) {
                XposedBridge.log("(WRHook-PromotedPost): No methods found using '$TARGET_RESOURCE_ID' string")
                return 0
            }

            XposedBridge.log("(WRHook-PromotedPost): Found ${targetMethods.size} methods using '$TARGET_RESOURCE_ID'")

            var hooksApplied = 0

            for (method in targetMethods) {
                try {
                    // Constructors are excluded before scoring, so they are never hooked even when
                    // their class would score high.
                    if (method.name == "<init>") {
                        XposedBridge.log("(WRHook-PromotedPost): Skipping constructor ${method.className}.<init>")
                        continue
                    }

                    if (isLikelyAdRenderingMethod(method)) {
                        XposedBridge.hookMethod(method.getMethodInstance(classLoader), object : XC_MethodHook() {
                            // The feature flag is read on every call rather than when the hook is
                            // installed.
                            override fun beforeHookedMethod(param: MethodHookParam) {
                                // Check if promoted posts feature is enabled before blocking
                                if (!FeatureConfigXposed.Features.PROMOTED_POSTS) {
                                    // Let the method execute normally when disabled
                                    XposedBridge.log("(WRHook-PromotedPost): 🔓 Promoted posts DISABLED - allowing method exec ${method.className}.${method.name}")
                                    return
                                }

                                XposedBridge.log("(WRHook-PromotedPost): 🚫 Blocked promoted post creation in ${method.className}.${method.name}")
                                // Setting a result in a before-hook makes Xposed skip the original
                                // method body, so the caller receives null instead of the created
                                // UI.
                                param.result = null
                            }
                        })
                        // The counter moves only after hookMethod returns without throwing, so
                        // failed hooks are not counted.
                        hooksApplied++
                        XposedBridge.log("(WRHook-PromotedPost): ✅ Hooked promoted post method: ${method.className}.${method.name}")
                    } else {
                        XposedBridge.log("(WRHook-PromotedPost): Skipping method ${method.className}.${method.name} (unlikely to be ad rendering)")
                    }
                } catch (e: Exception) {
                    XposedBridge.log("(WRHook-PromotedPost): ❌ Failed to hook ${method.name}: ${e.message}")
                }
            }

            if (hooksApplied == 0) {
                XposedBridge.log("(WRHook-PromotedPost): ⚠️ No hooks applied - promoted posts may still appear")
            }

            return hooksApplied

        } catch (e: Exception) {
            XposedBridge.log("(WRHook-PromotedPost): Error in applyHooks: ${e.message}")
            return 0
        }
    }

    /**
     * Names are lowercased and matched by substring, and each group adds its points at most once.
     * For example, "com.reddit.feed.X" with method "a" gets 2 (feed) plus 2 (short name), for a
     * score of 4, so it is hooked. A class containing "builder" also matches "ui". A method named
     * "create" in an unrelated class scores only 1 and is skipped.
     */
    private fun isLikelyAdRenderingMethod(method: MethodData): Boolean {
        val className = method.className.lowercase()
        val methodName = method.name.lowercase()

        val adClassPackages = listOf("reddit.ads", "ads.impl", "sponsored", "promoted")
        val uiPackages = listOf("composable", "compose", "ui", "feed", "view")

        val methodNameIndicators = listOf("render", "compose", "create", "build", "show", "display")
        // The name must be one to three letters a-z after lowercasing, so "aB" passes but "a1" or
        // "a$b" does not.
        val shortMethodNamePattern = methodName.length <= 3 && methodName.matches("[a-z]+".toRegex())

        // Heuristic score; a total of 3 or more counts as likely ad rendering
        var score = 0

        // An ad package match alone reaches the threshold of 3.
        if (adClassPackages.any { className.contains(it) }) {
            score += 3
        }
        if (uiPackages.any { className.contains(it) }) {
            score += 2
        }
        if (shortMethodNamePattern) {
            score += 2
        }
        if (methodNameIndicators.any { methodName.contains(it) }) {
            score += 1
        }

        val isLikely = score >= 3
        XposedBridge.log("(WRHook-PromotedPost): Method ${method.className}.${method.name} - Score: $score, Likely: $isLikely")

        return isLikely
    }
}
