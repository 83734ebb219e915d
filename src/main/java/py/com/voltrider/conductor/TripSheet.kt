/*
 * Fills the trip bottom sheet between its title and the navigation buttons. It shows a heading row
 * with the target, the distance and the call and message buttons. Below that come a strip with the
 * vehicle icon, ride code, payment method and price, and the yellow button that moves the ride on
 * to its next status. As a ColumnScope extension it emits straight into the caller's column, so
 * TripScreen's buttons follow it directly. The contact buttons and the main action only hand off:
 * contacts go through callPhone and messagePhone, and the main action runs state.advance inside
 * state.go.
 */
package py.com.voltrider.conductor

import android.content.Context
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Call
import androidx.compose.material.icons.filled.DirectionsCar
import androidx.compose.material.icons.filled.Flag
import androidx.compose.material.icons.filled.PinDrop
import androidx.compose.material.icons.filled.PlayArrow
import androidx.compose.material.icons.filled.TurnRight
import androidx.compose.material.icons.filled.TwoWheeler
import androidx.compose.material.icons.outlined.ChatBubbleOutline
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import py.com.voltrider.shared.Label
import py.com.voltrider.shared.Place
import py.com.voltrider.shared.Ride
import py.com.voltrider.shared.RoundIconButton
import py.com.voltrider.shared.VoltColors
import py.com.voltrider.shared.YellowButton
import py.com.voltrider.shared.gs
import py.com.voltrider.shared.km
import py.com.voltrider.shared.paymentLabel

/**
 * Trip panel body. Here left is a distance in km, and toPickup switches the heading between the
 * pickup and drop-off wording.
 */
@Composable
fun ColumnScope.TripSheetContent(
    ride: Ride,
    state: DriverState,
    ctx: Context,
    toPickup: Boolean,
    target: Place,
    left: Double
) {
                // Row order is turn icon, target text, call button, message button, and the 40 dp
                // icon is the same for both legs.
                Row(verticalAlignment = Alignment.CenterVertically) {
                    Icon(Icons.Filled.TurnRight, null, modifier = Modifier.size(40.dp), tint = VoltColors.text)
                    Spacer(Modifier.width(12.dp))
                    // The weight lets this column take only the width left after the icon and the
                    // two buttons, so long place names wrap or ellipsize instead of pushing the
                    // buttons off the row.
                    Column(Modifier.weight(1f)) {
                        Label(if (toPickup) "RETIRAR EN" else "LLEVAR A")
                        // On the distance line below, left 0.45 reads "en 450 m". The metre figure
                        // is truncated, so 0.9996 gives 999 m, and 1.0 or more is shown with km.
                        Text(target.name, color = VoltColors.text, fontSize = 18.sp, fontWeight = FontWeight.Bold, maxLines = 2, overflow = TextOverflow.Ellipsis)
                        // under one km the distance is shown in meters
                        Text("en " + if (left < 1.0) "${(left * 1000).toInt()} m" else km(left), color = VoltColors.muted, fontSize = 13.sp)
                    }
                    // Call and message both use ride.passengerPhone, and this call action matches
                    // the call button that TripScreen adds after the sheet content.
                    RoundIconButton(Icons.Filled.Call, tint = VoltColors.green, onClick = { ctx.callPhone(ride.passengerPhone) })
                    Spacer(Modifier.width(8.dp))
                    RoundIconButton(Icons.Outlined.ChatBubbleOutline, tint = VoltColors.yellow, onClick = { ctx.messagePhone(ride.passengerPhone) })
                }
                Spacer(Modifier.height(12.dp))
                // The strip is clipped to 12 dp corners, filled with VoltColors.panel and then
                // padded by 12 dp. That modifier order puts the padding inside the coloured
                // background.
                Row(
                    Modifier
                        .fillMaxWidth()
                        .clip(RoundedCornerShape(12.dp))
                        .background(VoltColors.panel)
                        .padding(12.dp),
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    // Any type other than "moto", including an unknown one, shows the car icon.
                    Icon(if (ride.type == "moto") Icons.Filled.TwoWheeler else Icons.Filled.DirectionsCar, null, modifier = Modifier.size(18.dp), tint = VoltColors.yellow)
                    // The code and payment text take the remaining width, so the price keeps its
                    // full width.
                    Text("  " + ride.code + " · " + paymentLabel(ride.paymentMethod), color = VoltColors.muted, fontSize = 13.sp, modifier = Modifier.weight(1f))
                    // The price goes through gs, the same formatter TripScreen uses for its panel.
                    Text(gs(ride.price), color = VoltColors.yellow, fontWeight = FontWeight.Black)
                }
                // The label follows the status cycle, reading as arrival at the pickup point while
                // "accepted", as trip start while "arrived", and as the finish for any later
                // status.
                Spacer(Modifier.height(12.dp))
                // The label and icon both follow ride.status and must stay paired. Any status
                // other than "accepted" or "arrived" shows the finish action.
                YellowButton(
                    when (ride.status) {
                        "accepted" -> "LLEGUÉ AL PUNTO"
                        "arrived" -> "INICIAR VIAJE"
                        else -> "FINALIZAR VIAJE"
                    },
                    icon = when (ride.status) {
                        "accepted" -> Icons.Filled.PinDrop
                        "arrived" -> Icons.Filled.PlayArrow
                        else -> Icons.Filled.Flag
                    },
                    onClick = { state.go { state.advance() } }
                )
                // The simulated-GPS note is hidden only while the status is "arrived". Once atEnd
                // is set, it shows the arrival text instead of the demo notice.
                if (state.simGps && ride.status != "arrived") {
                    // The note is centred across the sheet's full width with 6 dp above it.
                    Text(
                        if (state.atEnd) "Llegaste ✔" else "GPS simulado (demo): el vehículo avanza solo por la ruta",
                        color = VoltColors.muted, fontSize = 11.sp, textAlign = TextAlign.Center,
                        modifier = Modifier.fillMaxWidth().padding(top = 6.dp)
                    )
                }
                // A 4 dp gap closes the content before the navigation and call buttons that
                // TripScreen places after it.
                Spacer(Modifier.height(4.dp))
            
}
