/*
 * Shows the fare summary for a finished ride on top of the screen: a dark scrim fills the whole
 * area, and FinishedOverlayPanel sits centred in a yellow-bordered Panel. onDone is passed
 * unchanged to the panel's button.
 */
package py.com.voltrider.conductor

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import py.com.voltrider.shared.Panel
import py.com.voltrider.shared.Ride
import py.com.voltrider.shared.VoltColors

// Full-screen dimmed overlay shown when a trip ends, with the fare summary.
@Composable
fun FinishedOverlay(r: Ride, onDone: () -> Unit) {
    // The 0xCC alpha covers about 80% of the trip screen behind the summary.
    Box(Modifier.fillMaxSize().background(Color(0xCC000000)), contentAlignment = Alignment.Center) {
        // Padding comes before fillMaxWidth, so the panel keeps a 20dp margin on each side of the
        // screen.
        Panel(Modifier.padding(20.dp).fillMaxWidth(), 20.dp, VoltColors.yellow) {
            // The overlay does not dismiss itself. onDone must clear the finished ride.
            FinishedOverlayPanel(r, onDone)
        }
    }
}
