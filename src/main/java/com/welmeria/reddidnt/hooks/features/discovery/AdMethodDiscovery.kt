/*
 * Finds methods in the loaded app's dex that use configured strings, scores each by class and
 * method name patterns, and installs hooks that only log calls. runDiscovery drives the flow: for
 * each target string it asks DexKit for matching methods, passes each non-constructor match to
 * analyzeMethod, and hooks the qualifying ones through createDiscoveryHook. Every analysis is
 * gathered into a DiscoveryResult sorted by score. A per-method call counter in the companion is
 * shared by all hooks and caps repeated log lines when rate limiting is on. Configs builds preset
 * DiscoveryConfig values on top of the ScoringCriteria defaults.
 */
package com.welmeria.reddidnt.hooks.features.discovery

import de.robv.android.xposed.XC_MethodHook
import de.robv.android.xposed.XposedBridge
import org.luckypray.dexkit.DexKitBridge
import org.luckypray.dexkit.result.MethodData
import java.util.concurrent.ConcurrentHashMap

/**
 * Generic reusable discovery system for finding ad-related methods using DexKit.
 * Can be configured for different types of ad content (posts, comments, banners, etc.)
 */
class AdMethodDiscovery {

    companion object {
        private const val TAG = "WRHook-Discovery"
        /**
         * The loop breaks once this many hooks have succeeded for one string, so later matches for
         * that string are neither hooked nor analysed.
         */
        private const val MAX_HOOKS_PER_STRING = 20
        private const val MAX_LOGS_PER_METHOD = 5
        /**
         * Shared by every instance and config and never cleared, so counts build up across runs
         * for as long as the class is loaded.
         */
        private val methodCallCounts = ConcurrentHashMap<String, Int>()
    }

    /**
     * Main discovery method - finds ad methods based on configuration
     */
    fun runDiscovery(
        bridge: DexKitBridge,
        classLoader: ClassLoader,
        config: DiscoveryConfig
    ): DiscoveryResult {
        XposedBridge.log("$TAG: 🔍 Starting discovery for ${config.name}")
        
        // Holds every analysed method, whether or not it ends up hooked.
        val analyses = mutableListOf<MethodAnalysis>()
        var totalHooks = 0
        
        config.targetStrings.forEach { targetString ->
            try {
                XposedBridge.log("$TAG: 🔍 Searching for methods using string: '$targetString'")
                
                // If this query throws, the catch at the end of the block logs it and moves on to
                // the next target string, keeping results from earlier strings.
                val methods = bridge.findMethod {
                    matcher {
                        usingStrings(targetString)
                    }
                }
                
                XposedBridge.log("$TAG: Found ${methods.size} methods using '$targetString'")
                
                var hooksForString = 0
                for (method in methods) {
                    // The cap is checked before analysis, so the limit also bounds how many
                    // analyses this string contributes.
                    if (hooksForString >= MAX_HOOKS_PER_STRING) {
                        XposedBridge.log("$TAG: ⚠️ Reached max hooks limit ($MAX_HOOKS_PER_STRING) for '$targetString'")
                        break
                    }
                    
                    // Constructors are skipped entirely and never appear in the analyses list.
                    if (method.name == "<init>") continue
                    
                    val analysis = analyzeMethod(method, targetString, config.scoringCriteria)
                    analyses.add(analysis)
                    
                    // With logAllCalls set, low scorers are hooked too, but they still count
                    // toward the per-string cap.
                    if (analysis.isLikelyAdMethod || config.logAllCalls) {
                        try {
                            // A method that fails to resolve or hook is logged, stays in the
                            // analyses list and does not count toward either hook total.
                            val targetMethod = method.getMethodInstance(classLoader)
                            XposedBridge.hookMethod(targetMethod, createDiscoveryHook(method, targetString, config, analysis))
                            hooksForString++
                            totalHooks++
                        } catch (e: Exception) {
                            XposedBridge.log("$TAG: ❌ Failed to hook ${method.className}.${method.name}: ${e.message}")
                        }
                    }
                }
                
                XposedBridge.log("$TAG: 📊 Hooked $hooksForString methods for '$targetString'")
                
            } catch (e: Exception) {
                XposedBridge.log("$TAG: Failed to search for string '$targetString': ${e.message}")
            }
        }
        
        // totalMethodsAnalyzed counts unhooked analyses as well, so it can be larger than
        // totalHooksApplied.
        val result = DiscoveryResult(
            config.name,
            analyses.size,
            totalHooks,
            analyses.sortedByDescending { it.score }
        )
        
        XposedBridge.log("$TAG: 📊 ${config.name} discovery complete: ${result.totalMethodsAnalyzed} methods analyzed, ${result.totalHooksApplied} hooks applied")
        return result
    }

    /**
     * Analyze a method using configurable scoring criteria
     */
    internal fun analyzeMethod(
        method: MethodData, 
        targetString: String, 
        criteria: ScoringCriteria
    ): MethodAnalysis {
        // Both names are lowercased, so matching is case-insensitive as long as the patterns
        // themselves are lowercase.
        val className = method.className.lowercase()
        val methodName = method.name.lowercase()
        
        val isAdPackage = criteria.adPackagePatterns.any { className.contains(it) }
        val isUIPackage = criteria.uiPackagePatterns.any { className.contains(it) }
        // Takes names of one to three letters only: "a" and "abc" match, while "a1" and "abcd" do
        // not.
        val hasShortMeaninglessName = methodName.length <= 3 && methodName.matches(Regex("[a-z]+"))
        val isRenderingMethod = criteria.renderingMethodPatterns.any { methodName.contains(it) }
        
        // Needs an exact, case-sensitive match against the string that found the method.
        val isHighPriorityString = criteria.highPriorityStrings.contains(targetString)
        
        // Each test adds its score at most once, however many of its patterns match. With default
        // criteria, class "com.x.ads.impl.FeedView" and method "a" score 3 (ad package) + 2 (UI
        // package, "feed") + 2 (short name) = 7, which clears minScore 3.
        var score = 0
        val reasons = mutableListOf<String>()
        
        if (isAdPackage) { score += criteria.adPackageScore; reasons.add("ad package (+${criteria.adPackageScore})") }
        if (isUIPackage) { score += criteria.uiPackageScore; reasons.add("UI package (+${criteria.uiPackageScore})") }
        if (hasShortMeaninglessName) { score += criteria.shortMethodScore; reasons.add("short method (+${criteria.shortMethodScore})") }
        if (isRenderingMethod) { score += criteria.renderingMethodScore; reasons.add("rendering method (+${criteria.renderingMethodScore})") }
        // This bonus is fixed at 2 and is not taken from the criteria.
        if (isHighPriorityString) { score += 2; reasons.add("high priority string (+2)") }
        
        // The threshold is inclusive, so a score equal to minScore counts as likely.
        val isLikely = score >= criteria.minScore
        
        return MethodAnalysis(
            method.className, method.name, targetString, score, reasons, isLikely,
            isAdPackage, isUIPackage, hasShortMeaninglessName, isRenderingMethod
        )
    }
    
    /**
     * Create a discovery hook for a method
     */
    private fun createDiscoveryHook(
        method: MethodData,
        targetString: String,
        config: DiscoveryConfig,
        analysis: MethodAnalysis
    ): XC_MethodHook {
        return object : XC_MethodHook() {
            override fun beforeHookedMethod(param: MethodHookParam) {
                // The key leaves out parameter types, so overloads of one method share a single
                // counter.
                val methodKey = "${method.className}.${method.name}"
                
                if (config.enableRateLimiting) {
                    // Hooked methods run on several threads, so the count is raised atomically.
                    val currentCount = methodCallCounts.merge(methodKey, 1) { a, b -> a + b }!!
                    
                    // Calls 1 to 5 are logged, and call 5 also logs the notice. Later calls are
                    // still counted but print nothing.
                    if (currentCount <= MAX_LOGS_PER_METHOD) {
                        val icon = if (analysis.isLikelyAdMethod) "🎯 HIGH" else "📍 LOW"
                        XposedBridge.log("$TAG: $icon [${config.name}] $methodKey() - '$targetString' (score: ${analysis.score}, call #$currentCount)")
                        
                        if (currentCount == MAX_LOGS_PER_METHOD) {
                            XposedBridge.log("$TAG: 🔇 Rate limiting $methodKey")
                        }
                    }
                } else {
                    // Without rate limiting, every call is logged and the shared counter is left
                    // untouched.
                    val icon = if (analysis.isLikelyAdMethod) "🎯 HIGH" else "📍 LOW"
                    XposedBridge.log("$TAG: $icon [${config.name}] $methodKey() - '$targetString' (score: ${analysis.score})")
                }
            }
        }
    }
    
    /**
     * Configuration for different discovery scenarios
     */
    data class DiscoveryConfig(
        val name: String,
        val targetStrings: List<String>,
        val scoringCriteria: ScoringCriteria,
        val enableRateLimiting: Boolean = true,
        val logAllCalls: Boolean = false
    )
    
    /**
     * Scoring criteria for determining which methods are likely ad-related
     */
    data class ScoringCriteria(
        val adPackagePatterns: List<String> = listOf("reddit.ads", "ads.impl", "sponsored", "promoted"),
        val uiPackagePatterns: List<String> = listOf("composable", "compose", "ui", "feed", "view"),
        val renderingMethodPatterns: List<String> = listOf("render", "compose", "create", "build", "show", "display"),
        val highPriorityStrings: List<String> = emptyList(),
        val minScore: Int = 3,
        val adPackageScore: Int = 3,
        val uiPackageScore: Int = 2,
        val shortMethodScore: Int = 2,
        val renderingMethodScore: Int = 1
    )
    
    /**
     * Pre-defined common configs
     */
    object Configs {
        
        /**
         * With one target string that is also high priority, each match starts at 2, so it needs
         * just one other signal to reach 3.
         */
        fun promotedPosts() = DiscoveryConfig(
            name = "PromotedPosts",
            targetStrings = listOf("promoted_post_unit"),
            scoringCriteria = ScoringCriteria(
                highPriorityStrings = listOf("promoted_post_unit"),
                minScore = 3
            ),
            enableRateLimiting = true
        )
        
        /**
         * Only the three high-priority strings get the +2 bonus. The other strings rely on package
         * and name patterns alone.
         */
        fun commentAds() = DiscoveryConfig(
            name = "CommentAds",
            targetStrings = listOf(
                "comment_ad", "sponsored_comment", "promoted_comment", "ad_comment",
                "comment_unit", "comment_promotion", "sponsored", "promoted", 
                "advertisement", "ad_unit", "banner_ad", "display_ad", "reddit_ads",
                "promoted_user_post", "sponsored_content", "ads_manager", 
                "ad_container", "ad_view", "ad_layout", "promotion_card"
            ),
            scoringCriteria = ScoringCriteria(
                highPriorityStrings = listOf("ad_container", "comment_ad", "sponsored_comment"),
                minScore = 3
            ),
            enableRateLimiting = true
        )
        
        fun comprehensive() = DiscoveryConfig(
            name = "Comprehensive",
            targetStrings = (promotedPosts().targetStrings + commentAds().targetStrings).distinct(),
            scoringCriteria = ScoringCriteria(
                highPriorityStrings = listOf("promoted_post_unit", "ad_container", "comment_ad", "sponsored_comment"),
                minScore = 2
            ),
            enableRateLimiting = true
        )
    }
}
