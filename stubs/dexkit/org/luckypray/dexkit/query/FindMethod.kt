/*
 * Stand-in for DexKit (outside code, not served by the registries here): a method query.
 */
package org.luckypray.dexkit.query

import org.luckypray.dexkit.query.matchers.MethodMatcher

class FindMethod {
    var methodMatcher = MethodMatcher()
        private set

    companion object {
        @JvmStatic
        fun create() = FindMethod()
    }

    fun matcher(matcher: MethodMatcher) = apply { methodMatcher = matcher }

    fun matcher(init: MethodMatcher.() -> Unit) = matcher(MethodMatcher().apply(init))
}
