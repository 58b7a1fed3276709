package com.welmeria.reddidnt.hooks.features

import com.welmeria.reddidnt.hooks.features.discovery.AdMethodDiscovery

import de.robv.android.xposed.XC_MethodHook
import de.robv.android.xposed.XposedBridge

import org.luckypray.dexkit.DexKitBridge
import java.lang.reflect.Method

/**
 * Blocks ads in comment sections. Hooks the methods that use the comment-ad strings of
 * AdMethodDiscovery.Configs.commentAds() and score as likely ad rendering under its criteria, and
 * returns null from them while "Block Comment Ads" is on.
 */
class CommentAdBlocker : AdBlockerFeature {
    override val featureName = "CommentAdBlocker"

    override fun applyHooks(bridge: DexKitBridge, classLoader: ClassLoader): Int {
        val config = AdMethodDiscovery.Configs.commentAds()
        val discovery = AdMethodDiscovery()
        // A method found under several strings is hooked once.
        val hooked = mutableSetOf<Method>()

        // Each string is searched separately; a failed search is logged and skips only that
        // string.
        for (targetString in config.targetStrings) {
            val methods = try {
                bridge.findMethod { matcher { usingStrings(targetString) } }
            } catch (e: Exception) {
                XposedBridge.log("(WRHook-CommentAds): Failed to search for '$targetString': ${e.message}")
                continue
            }
            for (method in methods) {
                // Constructors are skipped, as in PromotedPostBlocker.
                if (method.name == "<init>") continue
                // Only methods the discovery scores as likely ad code are hooked; other users of
                // the same string keep running.
                if (!discovery.analyzeMethod(method, targetString, config.scoringCriteria).isLikelyAdMethod) continue
                try {
                    val target = method.getMethodInstance(classLoader)
                    // The same method can match several strings; hooking it again would add a
                    // second callback.
                    if (target in hooked) continue
                    XposedBridge.hookMethod(target, object : XC_MethodHook() {
                        override fun beforeHookedMethod(param: MethodHookParam) {
                            // Read on every call, so the toggle takes effect without hooking
                            // again; when off, the original method runs.
                            if (!FeatureConfigXposed.Features.COMMENT_ADS) {
                                XposedBridge.log("(WRHook-CommentAds): 🔓 Comment ads DISABLED - allowing method exec ${method.className}.${method.name}")
                                return
                            }
                            XposedBridge.log("(WRHook-CommentAds): 🚫 Blocked comment ad in ${method.className}.${method.name}")
                            // Setting the result skips the original method, and the caller gets
                            // null.
                            param.result = null
                        }
                    })
                    // Added only after hookMethod returns, so a failed hook is not counted and can
                    // be tried again under another string.
                    hooked += target
                    XposedBridge.log("(WRHook-CommentAds): ✅ Hooked comment ad method: ${method.className}.${method.name}")
                } catch (e: Exception) {
                    XposedBridge.log("(WRHook-CommentAds): ❌ Failed to hook ${method.name}: ${e.message}")
                }
            }
        }
        // The number of distinct methods hooked, not the number of matches.
        return hooked.size
    }
}
