/*
 * Renders the app's first screen to a PNG file, without a device. It builds MainActivity under
 * Robolectric with native graphics and a fixed screen size. It waits until the login text is
 * shown, draws the window's decor view into a bitmap and writes it as PNG. It prints the path and
 * size of the written file.
 */
package com.example.irealitka

import android.graphics.Bitmap
import android.graphics.Canvas
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import java.io.File

/**
 * Starts the app in its host, Robolectric: MainActivity through IRealitkaApp as Android would, and
 * draws what it shows into target/screenshots/start.png. Not a *Test, so `mvn test` skips it; run:
 * mvn -B -q test -Dtest=ScreenshotLauncher
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w411dp-h891dp-xxhdpi")
class ScreenshotLauncher {
    @get:Rule
    val compose = createEmptyComposeRule()

    @Test
    fun start() {
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        // Waits up to 10 seconds for the login screen, so the capture shows real content rather
        // than an empty first frame.
        compose.waitUntil(10_000) { compose.onAllNodesWithText("Přihlášení").fetchSemanticsNodes().isNotEmpty() }
        val view = activity.window.decorView
        // The qualifiers give a 411×891 dp screen at xxhdpi, 3 px per dp, so the bitmap is about
        // 1233×2673 px.
        val bitmap = Bitmap.createBitmap(view.width, view.height, Bitmap.Config.ARGB_8888)
        view.draw(Canvas(bitmap))
        val file = File("target/screenshots/start.png")
        // The path has a folder part, so parentFile is present; mkdirs creates target/screenshots
        // when it is missing.
        file.parentFile!!.mkdirs()
        // PNG is lossless, so the quality argument of 100 has no effect.
        file.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("screenshot: ${file.absolutePath} (${bitmap.width}x${bitmap.height})")
    }
}
