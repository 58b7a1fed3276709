/*
 * Stand-in for DexKit (outside code, not served by the registries here): what a found method
 * must match, here the string constants its code uses.
 */
package org.luckypray.dexkit.query.matchers

class MethodMatcher {
    val strings = mutableListOf<String>()

    companion object {
        @JvmStatic
        fun create() = MethodMatcher()
    }

    fun usingStrings(vararg usingStrings: String) = apply { strings += usingStrings }
}
