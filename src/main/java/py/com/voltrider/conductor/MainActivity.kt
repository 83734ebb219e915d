/*
 * Starts the driver app: it initializes the shared Volt library with a backend URL, creates a
 * single DriverState, starts its boot in a lifecycle-bound coroutine, and draws ConductorApp
 * inside VoltTheme using that same state.
 */
package py.com.voltrider.conductor

import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.activity.enableEdgeToEdge
import androidx.lifecycle.lifecycleScope
import kotlinx.coroutines.launch
import py.com.voltrider.shared.Volt
import py.com.voltrider.shared.VoltTheme

class MainActivity : ComponentActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        enableEdgeToEdge()
        Volt.init(this, "https://backend.example")
        val state = DriverState(applicationContext)
        // The launch does not block, so boot may still be running when the UI is first drawn, and
        // it is cancelled if the activity is destroyed.
        lifecycleScope.launch {
            state.boot()
        }
        setContent {
            VoltTheme {
                ConductorApp(state)
            }
        }
    }
}
