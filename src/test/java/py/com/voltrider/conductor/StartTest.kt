/*
 * Checks that the app shows an indeterminate progress indicator while its server hangs, then falls
 * back to the demo login screen once the server goes away.
 */
package py.com.voltrider.conductor

import android.content.Context
import androidx.compose.ui.semantics.ProgressBarRangeInfo
import androidx.compose.ui.test.hasProgressBarRangeInfo
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import java.net.ServerSocket
import kotlin.concurrent.thread
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class StartTest {
    @get:Rule val compose = createEmptyComposeRule()

    /**
     * The socket is closed when use ends, which stops the writer loop and lets the app's
     * connection fail.
     */
    @Test fun bootScreenThenLoginInDemoMode() {
        // A server that sends one header line a second, never a whole reply, keeps the boot screen
        // up however slow the start is (each read gets a line before its timeout).
        ServerSocket(0).use { silent ->
            thread {
                // runCatching swallows the error thrown when the socket closes under the writing
                // thread.
                runCatching {
                    silent.accept().use { c ->
                        val out = c.getOutputStream(); out.write("HTTP/1.1 200 OK\r\n".toByteArray())
                        // The loop ends once the surrounding use block has closed the socket.
                        while (!silent.isClosed) { out.write("X-Wait: 1\r\n".toByteArray()); out.flush(); Thread.sleep(1000) }
                    }
                }
            }
            // Port 0 picks a free port; commit makes the address stored before launch.
            ApplicationProvider.getApplicationContext<Context>().getSharedPreferences("volt", Context.MODE_PRIVATE)
                .edit().putString("server", "http://127.0.0.1:${silent.localPort}").commit()
            ActivityScenario.launch(MainActivity::class.java)
            // Checked inside use, while the server is still stalling the reply.
            compose.onNode(hasProgressBarRangeInfo(ProgressBarRangeInfo.Indeterminate)).assertExists()
        }
        // With the server gone the app must reach the login screen within 10 seconds.
        compose.waitUntil(10_000) { runCatching { compose.onNodeWithText("App Conductor").assertExists() }.isSuccess }
        compose.onNodeWithText("Código de conductor o celular").assertExists()
        compose.onNodeWithText("INGRESAR").assertExists()
        // The demo mode label shows the app gave up on the server.
        compose.onNodeWithText("Modo demo").assertExists()
    }
}
