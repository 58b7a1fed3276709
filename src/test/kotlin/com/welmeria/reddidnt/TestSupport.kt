package com.welmeria.reddidnt

import android.app.Application
import android.content.pm.ApplicationInfo
import androidx.lifecycle.ViewModelProvider
import com.sun.net.httpserver.HttpServer
import de.robv.android.xposed.IXposedHookLoadPackage
import de.robv.android.xposed.callbacks.XC_LoadPackage
import java.io.File
import java.net.InetSocketAddress
import java.net.URLClassLoader
import java.nio.file.Files

/**
 * A releases API on 127.0.0.1 answering each request with (status, body) from [answer]; the
 * system property that UpdateChecker reads points at it. Returns the server and its request count.
 */
fun releasesServer(answer: () -> Pair<Int, String>): Pair<HttpServer, () -> Int> {
    var requests = 0
    // Port 0 takes any free port; the URL below uses the one bound.
    val server = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0)
    server.createContext("/") { exchange ->
        requests++
        val (status, body) = answer()
        // Length is the char count, equal to the byte count only for ASCII bodies like these; an
        // empty body gives 0, which HttpServer treats as chunked, so the stream just closes empty.
        exchange.sendResponseHeaders(status, body.length.toLong())
        exchange.responseBody.use { it.write(body.toByteArray()) }
    }
    server.start()
    // A JVM-wide property: the server started last serves every later check.
    System.setProperty("reddidnt.releases.url", "http://127.0.0.1:${server.address.port}/repos/o/r/releases/latest")
    return server to { requests }
}

/**
 * The Xposed framework's part: the module's preferences readable from the hooked app, and the
 * class named in assets/xposed_init loaded into the given package.
 */
fun loadModule(app: Application, packageName: String, classLoader: ClassLoader, sourceDir: String? = null) {
    val dataRoot = Files.createTempDirectory("xposed-data")
    // XSharedPreferences looks under xposed.data.dir/<package>/shared_prefs, so this link makes
    // <temp>/<module package> resolve to the app's own data dir.
    Files.createSymbolicLink(dataRoot.resolve(app.packageName), app.dataDir.toPath())
    System.setProperty("xposed.data.dir", dataRoot.toString())
    // trim drops any trailing newline of the assets file.
    val entryName = app.assets.open("xposed_init").bufferedReader().readText().trim()
    val entry = Class.forName(entryName).getDeclaredConstructor().newInstance() as IXposedHookLoadPackage
    entry.handleLoadPackage(XC_LoadPackage.LoadPackageParam().also {
        it.packageName = packageName
        it.classLoader = classLoader
        // sourceDir stays null when the module is loaded into itself.
        it.appInfo = ApplicationInfo().apply { this.sourceDir = sourceDir }
    })
}

/**
 * Robolectric gives each test a new Application, but the default ViewModel factory keeps the first
 * one in a static; drop it so that view models get the current test's.
 */
fun resetViewModelFactory() {
    // _instance is the lifecycle library's private field holding the cached factory; the name is
    // tied to that library.
    ViewModelProvider.AndroidViewModelFactory::class.java.getDeclaredField("_instance").apply { isAccessible = true }.set(null, null)
}

/** The stand-in target app, in a class loader of its own. */
fun targetApp(): Pair<File, ClassLoader> {
    val dir = File("target/target-app")
    // A null parent keeps the target's classes off the test class path: the loader sees only this
    // folder and the bootstrap classes.
    return dir to URLClassLoader(arrayOf(dir.toURI().toURL()), null)
}
