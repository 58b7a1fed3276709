package com.welmeria.reddidnt.hooks.features

import org.luckypray.dexkit.DexKitBridge

/**
 * One ad-blocking feature of the module, applied by the module's entry to the target app.
 */
interface AdBlockerFeature {
    /**
     * Used as the name in the entry's log line with this feature's hook count.
     */
    val featureName: String

    /**
     * Returns how many methods were hooked.
     */
    fun applyHooks(bridge: DexKitBridge, classLoader: ClassLoader): Int
}
