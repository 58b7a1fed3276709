/*
 * Stand-in for DexKit (outside code, not served by the registries here), with only the members
 * this module calls. Instead of an APK's dex files it searches the target's class files, a jar or
 * a folder of .class files, with ASM: findMethod returns each method whose code loads every one
 * of the matcher's strings as a constant.
 */
package org.luckypray.dexkit

import org.luckypray.dexkit.query.FindMethod
import org.luckypray.dexkit.result.MethodData
import org.objectweb.asm.ClassReader
import org.objectweb.asm.ClassVisitor
import org.objectweb.asm.MethodVisitor
import org.objectweb.asm.Opcodes
import java.io.Closeable
import java.io.File
import java.util.zip.ZipFile

class DexKitBridge private constructor(private val classPath: File) : Closeable {

    companion object {
        @JvmStatic
        fun create(apkPath: String): DexKitBridge = DexKitBridge(File(apkPath))
    }

    fun findMethod(query: FindMethod): List<MethodData> {
        val wanted = query.methodMatcher.strings.toSet()
        val found = mutableListOf<MethodData>()
        for (bytes in classFiles()) {
            ClassReader(bytes).accept(object : ClassVisitor(Opcodes.ASM9) {
                private lateinit var className: String

                override fun visit(version: Int, access: Int, name: String, signature: String?, superName: String?, interfaces: Array<out String>?) {
                    className = name.replace('/', '.')
                }

                override fun visitMethod(access: Int, name: String, descriptor: String, signature: String?, exceptions: Array<out String>?): MethodVisitor {
                    val used = mutableSetOf<String>()
                    return object : MethodVisitor(Opcodes.ASM9) {
                        override fun visitLdcInsn(value: Any?) {
                            if (value is String) used += value
                        }

                        override fun visitEnd() {
                            if (used.containsAll(wanted)) found += MethodData(className, name, descriptor)
                        }
                    }
                }
            }, ClassReader.SKIP_DEBUG)
        }
        return found
    }

    inline fun findMethod(init: FindMethod.() -> Unit): List<MethodData> = findMethod(FindMethod().apply(init))

    private fun classFiles(): List<ByteArray> =
        if (classPath.isDirectory) {
            classPath.walk().filter { it.name.endsWith(".class") }.sortedBy { it.path }.map { it.readBytes() }.toList()
        } else {
            ZipFile(classPath).use { zip ->
                zip.entries().toList().filter { it.name.endsWith(".class") }.map { zip.getInputStream(it).readBytes() }
            }
        }

    /**
     * Does nothing here; the real DexKitBridge frees its native handle on close.
     */
    override fun close() {
    }
}
