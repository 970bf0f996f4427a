/*
 * Points OfficeDemoConfig at the server's base URL before MainActivity is built, so the requests
 * its pages make from the start reach that server. A timed loop then drains Robolectric's paused
 * main looper while responses arrive. After that, visible texts are walked depth-first and the
 * decor view is drawn with native graphics at the configured xxhdpi size.
 */
package com.lanrania

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Rect
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.lanrania.module_custom.office.OfficeDemoConfig
import com.lanrania.module_host.MainActivity
import com.lanrania.officeserver.OfficeServer
import java.io.File
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode

/**
 * The start: the office server stand-in, then MainActivity under Robolectric. Prints the texts the
 * screen shows and writes target/main-screen.png. Run it as the README says (not part of `mvn test`).
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w411dp-h891dp-xxhdpi")
class StartApp {
    @Test
    fun start() {
        // The port comes from the office.server.port system property, or 0 when that property is
        // unset.
        val server = OfficeServer.start(Integer.getInteger("office.server.port", 0))
        OfficeDemoConfig.baseUrl = server.baseUrl()
        println("Office server stand-in at ${server.baseUrl()}")
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        val end = System.currentTimeMillis() + 5_000
        // Idling the main looper repeatedly for 5 s runs callbacks that other threads post to it.
        // The 50 ms sleeps give those threads time to answer.
        while (System.currentTimeMillis() < end) {
            shadowOf(android.os.Looper.getMainLooper()).idle()
            Thread.sleep(50)
        }
        val root = activity.window.decorView
        println("Screen texts:")
        printTexts(root, "  ")
        val bitmap = Bitmap.createBitmap(root.width, root.height, Bitmap.Config.ARGB_8888)
        root.draw(Canvas(bitmap))
        // The start.png system property overrides the output path, and mkdirs creates its folder
        // if it is absent.
        val png = File(System.getProperty("start.png", "target/main-screen.png")).absoluteFile
        png.parentFile.mkdirs()
        png.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("Screenshot: ${png.absolutePath}")
        server.stop()
    }

    private fun printTexts(view: View, indent: String) {
        // Views that are hidden or clipped off screen are skipped together with all their
        // children. Every level prints with the same indent.
        if (!view.isShown || !view.getGlobalVisibleRect(Rect())) return
        if (view is TextView && view.text.isNotBlank()) println(indent + view.text.toString().replace("\n", " "))
        if (view is ViewGroup) for (i in 0 until view.childCount) printTexts(view.getChildAt(i), indent)
    }
}
