/*
 * Stand-in for DexKit (outside code, not served by the registries here): one found method.
 */
package org.luckypray.dexkit.result

import org.objectweb.asm.Type
import java.lang.reflect.Method

class MethodData(val className: String, val name: String, private val descriptor: String) {

    fun getMethodInstance(classLoader: ClassLoader): Method =
        Class.forName(className, false, classLoader).declaredMethods.firstOrNull {
            it.name == name && Type.getMethodDescriptor(it) == descriptor
        } ?: throw NoSuchMethodException("$className.$name$descriptor")
}
