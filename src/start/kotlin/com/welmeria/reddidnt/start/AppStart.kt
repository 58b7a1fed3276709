package com.welmeria.reddidnt.start

import android.graphics.Bitmap
import android.graphics.Canvas
import androidx.compose.ui.semantics.SemanticsNode
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onRoot
import com.welmeria.reddidnt.MainActivity
import com.welmeria.reddidnt.util.UpdateChecker
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import java.io.File

/**
 * Starts the app: MainActivity under Robolectric, its host here. start/app.sh runs it with the
 * device-tool and releases-API stand-ins; it is not part of the test run. It waits for the
 * startup checks, prints the text on the screen and writes target/app-start.png.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w400dp-h800dp-mdpi")
class AppStart {
    @get:Rule
    val compose = createAndroidComposeRule<MainActivity>()

    @Test
    fun start() {
        // Waits up to 10 s for the update check to record a result, so the printed screen includes
        // any update card.
        compose.waitUntil(10_000) { UpdateChecker.lastCheckResult != null }
        // Lets the recomposition caused by that result finish before the tree is read.
        compose.waitForIdle()
        println("== Screen text")
        // The unmerged tree keeps each Text as its own node instead of folding labels into their
        // buttons.
        printTexts(compose.onRoot(useUnmergedTree = true).fetchSemanticsNode())
        compose.runOnUiThread {
            val view = compose.activity.window.decorView
            // Sized to the decor view and drawn on the UI thread, where views must be drawn.
            val bitmap = Bitmap.createBitmap(view.width, view.height, Bitmap.Config.ARGB_8888)
            view.draw(Canvas(bitmap))
            // Relative to the working directory; PNG is lossless, so the quality of 100 has no
            // effect.
            File("target/app-start.png").outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        }
        println("== Update check: ${UpdateChecker.lastCheckResult}")
        println("== Screenshot: target/app-start.png")
    }

    private fun printTexts(node: SemanticsNode) {
        node.config.getOrNull(SemanticsProperties.Text)?.forEach { println(it.text) }
        node.children.forEach { printTexts(it) }
    }
}
