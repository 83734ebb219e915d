/*
 * Lays out the ride-offer card: a header with a countdown ring, a vehicle-type strip, the pickup
 * and destination blocks, a yellow price block and the reject and accept buttons. As a ColumnScope
 * extension it emits these straight into the Panel column from OfferOverlay rather than into a
 * column of its own. The ring's fraction is state.offerLeft over the total passed in, and
 * drawOfferRing paints it. The buttons only call back onReject and onAccept, leaving any state
 * change to the caller.
 */
package py.com.voltrider.conductor

import androidx.compose.foundation.Canvas
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Close
import androidx.compose.material.icons.filled.DirectionsCar
import androidx.compose.material.icons.filled.LocationOn
import androidx.compose.material.icons.filled.TwoWheeler
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.drawscope.DrawScope
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import java.util.Locale
import py.com.voltrider.shared.GhostButton
import py.com.voltrider.shared.Label
import py.com.voltrider.shared.Ride
import py.com.voltrider.shared.VoltColors
import py.com.voltrider.shared.km
import py.com.voltrider.shared.num
import py.com.voltrider.shared.paymentLabel

// Contenido del panel de la oferta: resumen del viaje, retiro, destino,
// precio y acciones.
@Composable
fun ColumnScope.offerOverlayContent(
    offer: Ride,
    total: Int,
    onReject: () -> Unit,
    onAccept: () -> Unit,
    state: DriverState
) {
    // Title and countdown share one row. Within this card only this header reads offerLeft, so it
    // is the part that changes as time runs out.
    Row(horizontalArrangement = Arrangement.Start, verticalAlignment = Alignment.CenterVertically) {
        // Weight 1 makes the title take the free width, which pushes the countdown ring to the
        // right edge.
        Text(
            modifier = Modifier.weight(1.0f),
            text = "NUEVA SOLICITUD",
            color = VoltColors.yellow,
            fontSize = 18.sp,
            fontWeight = FontWeight.Black,
            letterSpacing = 1.sp
        )
        // The ring canvas fills this 50 dp box and the remaining seconds are centred over it, so
        // the number sits inside the ring.
        Box(modifier = Modifier.size(50.dp), contentAlignment = Alignment.Center) {
            // The countdown is clamped at zero and converted to Float first so the fraction isn't
            // truncated to 0 by integer division. For example, offerLeft 6 with total 15 gives 0.4.
            val frac = (maxOf(0, state.offerLeft).toFloat()) / total
            // Dibujo del anillo del contador (fracción del tiempo restante).
            Canvas(
                modifier = Modifier.fillMaxSize(),
                onDraw = remember<DrawScope.() -> Unit>(frac) { { drawOfferRing(frac, this) } }
            )
            // The number is clamped at zero, so a countdown that has already passed its end still
            // shows 0, never a negative value.
            Text(
                text = maxOf(0, state.offerLeft).toString(),
                color = VoltColors.text,
                fontSize = 17.sp,
                fontWeight = FontWeight.Bold
            )
        }
    }

    Spacer(modifier = Modifier.height(10.dp))
    // A rounded panel2 strip shows both vehicle types side by side as an indicator only, since the
    // segments have no click handler.
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .clip(RoundedCornerShape(12.dp))
            .background(VoltColors.panel2),
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.Top
    ) {
        // Both vehicle segments are always drawn, and only the one whose name equals offer.type
        // exactly is highlighted. A type matching neither "moto" nor "auto" leaves both
        // unhighlighted.
        listOf("moto" to Icons.Filled.TwoWheeler, "auto" to Icons.Filled.DirectionsCar).forEach { (tipo, ic) ->
            val sel = offer.type == tipo
            // Each segment has weight 1, so the two halves are equal whatever their text, and the
            // highlight fill is clipped to the same 12 dp corners as the strip.
            Row(
                modifier = Modifier
                    .weight(1.0f)
                    .clip(RoundedCornerShape(12.dp))
                    .background(if (sel) VoltColors.yellow else Color.Transparent)
                    .padding(vertical = 10.dp),
                horizontalArrangement = Arrangement.Center,
                verticalAlignment = Alignment.CenterVertically
            ) {
                // Icon and label tints switch together on sel: ink on the yellow fill, muted
                // otherwise.
                Icon(imageVector = ic, contentDescription = null, modifier = Modifier.size(18.dp), tint = if (sel) VoltColors.ink else VoltColors.muted)
                // Locale.ROOT keeps the uppercasing independent of the device language.
                Text(text = " " + tipo.uppercase(Locale.ROOT), color = if (sel) VoltColors.ink else VoltColors.muted, fontWeight = FontWeight.Black)
            }
        }
    }

    Spacer(modifier = Modifier.height(14.dp))
    // The pickup block shows the origin name with one muted line under it. For example, a null
    // passengerName, null passengerRating and null pickupKm give "Pasajero · ★ 4.9" under a locale
    // that uses a dot.
    Row(verticalAlignment = Alignment.Top, horizontalArrangement = Arrangement.Start) {
        Icon(imageVector = Icons.Filled.LocationOn, contentDescription = null, tint = VoltColors.yellow)
        Spacer(modifier = Modifier.width(10.dp))
        Column(verticalArrangement = Arrangement.Top, horizontalAlignment = Alignment.Start) {
            Label("RETIRO")
            Text(offer.origin.name, color = VoltColors.text, fontSize = 16.sp, fontWeight = FontWeight.Bold)
            // Only null falls back to "Pasajero"; a non-null name is shown as given.
            val nombre = offer.passengerName ?: "Pasajero"
            // A missing rating is shown as 4.9. Without an explicit Locale, String.format uses the
            // default locale, so the decimal separator may be a comma.
            val calif = String.format("%.1f", (offer.passengerRating ?: 4.9))
            val pickup = offer.pickupKm
            // The pickup distance suffix is added only when pickupKm is known. Otherwise nothing
            // follows the rating.
            val aDist = if (pickup != null) " · a " + km(pickup) else ""
            Text(nombre + " · ★ " + calif + aDist, color = VoltColors.muted, fontSize = 13.sp)
        }
    }

    // The divider's 12 dp vertical padding spaces the pickup block from the destination block, and
    // the green pin tells it apart from the yellow pickup pin.
    HorizontalDivider(modifier = Modifier.padding(vertical = 12.dp), color = VoltColors.line)
    Row(verticalAlignment = Alignment.Top, horizontalArrangement = Arrangement.Start) {
        Icon(imageVector = Icons.Filled.LocationOn, contentDescription = null, tint = VoltColors.green)
        Spacer(modifier = Modifier.width(10.dp))
        Column(verticalArrangement = Arrangement.Top, horizontalAlignment = Alignment.Start) {
            Label("DESTINO")
            Text(offer.dest.name, color = VoltColors.text, fontSize = 16.sp, fontWeight = FontWeight.Bold)
        }
    }

    Spacer(modifier = Modifier.height(14.dp))
    // The price block is a full-width yellow card: the large price first, then payment method,
    // trip distance and minutes on one line at reduced alpha.
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .clip(RoundedCornerShape(16.dp))
            .background(VoltColors.yellow)
            .padding(vertical = 14.dp),
        horizontalAlignment = Alignment.CenterHorizontally,
        verticalArrangement = Arrangement.Top
    ) {
        // The price is formatted with num and prefixed with "₲ " here, whereas TripScreen and
        // TripSheet show the same field through gs.
        Text("₲ " + num(offer.price), color = VoltColors.ink, fontSize = 36.sp, fontWeight = FontWeight.Black)
        // offer.min is concatenated as it is, so a 12-minute trip ends the line with "· 12 min"
        // after paymentLabel and km.
        Text(paymentLabel(offer.paymentMethod) + " · " + km(offer.km) + " · " + offer.min + " min", color = VoltColors.ink.copy(alpha = 0.8f), fontSize = 13.sp)
    }

    Spacer(modifier = Modifier.height(14.dp))
    // Both actions have weight 1, so reject and accept split the row in equal halves.
    Row(horizontalArrangement = Arrangement.spacedBy(10.dp), verticalAlignment = Alignment.Top) {
        // Reject is a GhostButton with a close icon, while accept is a filled yellow Button 54 dp
        // high.
        GhostButton(
            text = "RECHAZAR",
            onClick = onReject,
            modifier = Modifier.weight(1.0f),
            icon = Icons.Filled.Close
        )
        // The Button content lambda has a RowScope receiver, which is why acceptButtonLabel is
        // declared as a RowScope extension.
        Button(
            onClick = onAccept,
            modifier = Modifier
                .weight(1.0f)
                .height(54.dp),
            shape = RoundedCornerShape(16.dp),
            colors = ButtonDefaults.buttonColors(
                containerColor = VoltColors.yellow,
                contentColor = VoltColors.ink
            ),
            content = { acceptButtonLabel() }
        )
    }
}

// ---- Multilíneas ----
@Composable
private fun RowScope.acceptButtonLabel() {
    // The two texts are stacked in a Column so the Button's row content shows them on two centred
    // lines instead of side by side.
    Column(verticalArrangement = Arrangement.Top, horizontalAlignment = Alignment.CenterHorizontally) {
        Text("ACEPTAR", fontWeight = FontWeight.Black)
        Text("+os Gs.", fontSize = 10.sp, fontWeight = FontWeight.Black)
    }
}

/**
 * Called from the header Canvas with its DrawScope. Both arcs use the canvas's full size and the
 * same 5 dp stroke, so the progress arc lies exactly on the track. A frac of 1 covers the whole
 * track in yellow, and a frac of 0 sweeps nothing.
 */
private fun drawOfferRing(frac: Float, canvas: DrawScope) {
    // The full 360° circle in the line colour is the track that the yellow progress arc is drawn
    // over.
    canvas.drawArc(
        color = VoltColors.line,
        startAngle = 0.0f,
        sweepAngle = 360.0f,
        useCenter = false,
        style = Stroke(width = with(canvas) { 5.dp.toPx() })
    )
    // Starting at -90° puts the arc's start at twelve o'clock, and a positive sweep runs
    // clockwise. A frac of 0.4 sweeps 144°, so the ring shrinks as time runs out.
    canvas.drawArc(
        color = VoltColors.yellow,
        startAngle = -90.0f,
        sweepAngle = frac * 360.0f,
        useCenter = false,
        style = Stroke(width = with(canvas) { 5.dp.toPx() })
    )
}
