package com.welmeria.reddidnt.status

/**
 * Answers false in the app's own code. When the Xposed framework loads the module into this app,
 * the module's entry (hooks.MainHook) hooks this method to answer true.
 */
object ModuleStatusChecker {
    /**
     * Makes a real static method, the one MainHook looks up by name and hooks.
     */
    @JvmStatic
    fun isModuleActive(): Boolean = false
}
