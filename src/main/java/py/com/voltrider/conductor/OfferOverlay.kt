/*
 * Covers the whole screen with a dark scrim and centres a yellow-bordered panel holding the ride
 * offer, whose body comes from offerOverlayContent. total is kept per offer and passed down as the
 * denominator of the countdown ring, so it stays fixed while DriverState.offerLeft counts down
 * beneath it.
 */
package py.com.voltrider.conductor

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import py.com.voltrider.shared.Panel
import py.com.voltrider.shared.Ride
import py.com.voltrider.shared.VoltColors

@Composable
fun OfferOverlay(s: DriverState, o: Ride, onAccept: () -> Unit, onReject: () -> Unit) {
  // Recomputed only when the offer id changes; a missing expiry counts as 20, and the result is
  // never below 1.
  val total = remember(o.id) { maxOf(1, o.expiresIn ?: 20) }
  Box(Modifier.fillMaxSize().background(Color(0xB3000000)).clickable(enabled = false) {}, Alignment.Center) {
    Panel(Modifier.padding(18.dp).fillMaxWidth(), border = VoltColors.yellow) {
      offerOverlayContent(o, total, onReject, onAccept, s)
    }
  }
}
