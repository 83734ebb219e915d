/*
 * Serves as the driver app's root: it picks the screen from s.stage and starts the driver loop
 * once, feeding it GPS fixes. The GPS source is on only for the main stage without simulation, and
 * inServiceArea filters its fixes before s.loop sees them. On the login screen, the entered string
 * is passed to s.login inside s.go. remember(s) keeps that callback the same instance while s
 * stays the same.
 */
package py.com.voltrider.conductor

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.unit.dp
import py.com.voltrider.shared.VoltColors
import py.com.voltrider.shared.inServiceArea
import py.com.voltrider.shared.rememberGps

/**
 * When s.stage or s.simGps change and this recomposes, rememberGps gets the new enabled flag and
 * the when block below swaps the screen.
 */
@Composable
fun ConductorApp(s: DriverState) {
    // GPS runs only on the main stage and when the simulated GPS is off, so boot, login and
    // simulation never keep the receiver active.
    val gps by rememberGps(enabled = s.stage == "main" && !s.simGps)
    // Keyed on Unit, the loop starts once and survives stage changes; `gps` is read inside the
    // lambda, so each read sees the latest fix.
    LaunchedEffect(Unit) {
        // Only fixes inside the service area reach the driver loop.
        s.loop(gps = { gps?.takeIf { inServiceArea(it) } })
    }

    // Any stage other than "boot" or "login" falls through to Main.
    when (s.stage) {
        "boot" -> Box(Modifier.fillMaxSize().background(VoltColors.bg), contentAlignment = Alignment.Center) {
            // The boot screen takes no input; it stays until s.stage moves on.
            Column(horizontalAlignment = Alignment.CenterHorizontally) {
                Image(painterResource(R.drawable.logo), null, Modifier.size(170.dp).clip(RoundedCornerShape(36.dp)))
                Spacer(Modifier.height(24.dp))
                CircularProgressIndicator(Modifier.size(28.dp), color = VoltColors.yellow)
            }
        }
        "login" -> LoginScreen(s, onLogin = remember(s) { { c: String -> s.go { s.login(c) } } })
        else -> Main(s)
    }
}
