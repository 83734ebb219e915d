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
import androidx.compose.ui.geometry.CornerRadius
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.drawscope.DrawScope
import androidx.compose.ui.unit.dp
import kotlin.Pair
import py.com.voltrider.shared.Panel
import py.com.voltrider.shared.Ride
import py.com.voltrider.shared.VoltColors

// Draws one rounded bar per hour; empty hours get a thin stub bar.
fun DrawScope.drawHourBars(hours: List<Pair<Int, Int>>, maxV: Int) {
  val n = hours.size; if (n == 0) return
  val bw = size.width / n
  var i = 0
  for ((_, v) in hours) {
    // Nonzero bars scale against maxV and never drop below 6px, so maxV should be at least the
    // largest value. With height 100, v 2 and maxV 8, the bar is 25px tall.
    val hPx = if (v == 0) 3f else (size.height * v / maxV).coerceAtLeast(6f)
    // Each bar fills the middle 64% of its slot, leaving 18% on each side.
    drawRoundRect(color = if (v == 0) VoltColors.line else VoltColors.yellow,
      topLeft = Offset(i * bw + bw * 0.18f, size.height - hPx), size = Size(bw * 0.64f, hPx),
      cornerRadius = CornerRadius(4f, 4f))
    i++
  }
}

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
