/*
 * One scored candidate method, with its score, the reasons behind it, and a flag for each
 * heuristic that matched.
 */
package com.welmeria.reddidnt.hooks.features.discovery

data class MethodAnalysis(
    val className: String,
    val methodName: String,
    val searchString: String,
    val score: Int,
    val scoreReasons: List<String>,
    val isLikelyAdMethod: Boolean,
    val isInAdPackage: Boolean,
    val isInUIPackage: Boolean,
    val hasShortMethodName: Boolean,
    val hasRenderingMethodName: Boolean
)
