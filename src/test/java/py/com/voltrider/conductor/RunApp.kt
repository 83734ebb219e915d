/*
 * Launches MainActivity, runs it for a set number of seconds of both compose clock and real time,
 * then prints every text in the semantics tree and writes a PNG of the window. It is a driver for
 * looking at the app rather than a test with assertions.
 */
package py.com.voltrider.conductor

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import androidx.compose.ui.test.isRoot
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import java.io.File
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode

/**
 * Starts the real MainActivity under Robolectric (the app's host here), lets it run for
 * -Dvolt.seconds (default 8) and prints the texts on screen; the picture goes to target/screen.png.
 * -Dvolt.server points the "server" preference at a VOLT RIDER server (such as the stand-in).
 * Not part of `mvn test`: run it with -Dtest=RunApp (see README).
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class RunApp {
    @get:Rule val compose = createEmptyComposeRule()

    @Test fun run() {
        val prefs = ApplicationProvider.getApplicationContext<Context>().getSharedPreferences("volt", Context.MODE_PRIVATE)
        // Written only when the property is given, with commit so the activity reads it on launch.
        System.getProperty("volt.server")?.let { prefs.edit().putString("server", it).commit() }
        val scenario = ActivityScenario.launch(MainActivity::class.java)
        // Each step moves the compose clock 100 ms and also sleeps 100 ms, so network calls on
        // other threads keep pace; the default 8 seconds gives 80 steps.
        repeat((System.getProperty("volt.seconds") ?: "8").toInt() * 10) { compose.mainClock.advanceTimeBy(100); Thread.sleep(100) }
        // Every root is walked, since popups and dialogs add roots of their own, and each Text
        // entry of every node is printed.
        compose.onAllNodes(isRoot()).fetchSemanticsNodes().forEach { root ->
            fun walk(n: androidx.compose.ui.semantics.SemanticsNode) {
                n.config.getOrNull(SemanticsProperties.Text)?.forEach { println("screen: $it") }
                n.children.forEach { walk(it) }
            }
            walk(root)
        }
        scenario.onActivity { a ->
            val v = a.window.decorView
            // The bitmap is sized to the decor view and filled by drawing the view into it, which
            // gives real pixels under native graphics mode.
            val bmp = Bitmap.createBitmap(v.width, v.height, Bitmap.Config.ARGB_8888)
            v.draw(Canvas(bmp))
            // The path is relative to the working directory, and PNG ignores the quality argument.
            File("target/screen.png").outputStream().use { bmp.compress(Bitmap.CompressFormat.PNG, 100, it) }
        }
    }
}
