/*
 * Holds the outcome of one discovery run: totals plus the per-method analyses. The helper methods
 * filter those analyses. printSummary logs the totals and up to five analyses scoring at least 4,
 * in list order rather than sorted by score.
 */
package com.welmeria.reddidnt.hooks.features.discovery

import de.robv.android.xposed.XposedBridge

/**
 * Results of the discovery process
 */
data class DiscoveryResult(
    val configName: String,
    val totalMethodsAnalyzed: Int,
    val totalHooksApplied: Int,
    val methodAnalyses: List<MethodAnalysis>
) {
    fun getHighScoreMethods(minScore: Int = 4): List<MethodAnalysis> {
        // The threshold is inclusive, and the default of 4 matches the "≥4" line in printSummary.
        return methodAnalyses.filter { it.score >= minScore }
    }

    fun getMethodsUsingString(searchString: String): List<MethodAnalysis> {
        // Matches the search string by exact equality.
        return methodAnalyses.filter { it.searchString == searchString }
    }

    fun printSummary() {
        XposedBridge.log("AdMethodDiscovery: === $configName DISCOVERY SUMMARY ===")
        XposedBridge.log("AdMethodDiscovery: Total methods analyzed: $totalMethodsAnalyzed")
        XposedBridge.log("AdMethodDiscovery: Total hooks applied: $totalHooksApplied")
        XposedBridge.log("AdMethodDiscovery: High-score methods (≥4): ${getHighScoreMethods().size}")

        getHighScoreMethods().take(5).forEach { method ->
            XposedBridge.log("AdMethodDiscovery: 🎯 ${method.className}.${method.methodName} (score: ${method.score}) - ${method.scoreReasons.joinToString(", ")}")
        }
    }
}
