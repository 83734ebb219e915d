/*
 * Draws one row for a ride in progress: the passenger's avatar, name and stars on the left, and on
 * the right a label picked by toPickup over a minute estimate and the distance left.
 */
package py.com.voltrider.conductor

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.width
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import py.com.voltrider.shared.Avatar
import py.com.voltrider.shared.Label
import py.com.voltrider.shared.Ride
import py.com.voltrider.shared.Stars
import py.com.voltrider.shared.VoltColors
import py.com.voltrider.shared.km

// Trip panel content: passenger row with the estimated minutes and distance left.
@Composable
private fun TripPanel(ride: Ride, toPickup: Boolean, left: Double) {
    // Centering vertically keeps the avatar, the two-line name column and the three-line estimate
    // column aligned despite their different heights.
    Row(verticalAlignment = Alignment.CenterVertically) {
        Avatar(ride.passengerName, 46.dp)
        Spacer(Modifier.width(12.dp))
        // weight(1f) gives this column all leftover width, pushing the estimate column to the
        // right edge; a missing name shows "Pasajero" and a missing rating shows 4.9.
        Column(Modifier.weight(1f)) { Text(ride.passengerName ?: "Pasajero", fontSize = 16.sp, fontWeight = FontWeight.Bold, color = VoltColors.text); Stars(ride.passengerRating ?: 4.9) }
        // Rough estimate of 2.2 minutes per unit of distance, never below 1 minute
        Column(horizontalAlignment = Alignment.End) { Label(if (toPickup) "LLEGADA" else "DESTINO"); Text("${maxOf(1, (left * 2.2).toInt())} min", fontWeight = FontWeight.Bold, color = VoltColors.text); Text(km(left), fontSize = 12.sp, color = VoltColors.muted) }
    }
}
