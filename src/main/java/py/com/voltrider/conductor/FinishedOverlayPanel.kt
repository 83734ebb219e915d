/*
 * Lays out the end-of-trip summary from a single Ride: a green check badge, the title with the
 * ride code and destination, a yellow box with the payment instruction and price, a net-earnings
 * and commission breakdown, and the LISTO button that calls onDone. It reads nothing but the Ride
 * and keeps no state. The ColumnScope receiver means the caller supplies the column, which
 * FinishedOverlay does through its Panel.
 */
package py.com.voltrider.conductor

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Check
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import java.util.Locale
import py.com.voltrider.shared.Ride
import py.com.voltrider.shared.VoltColors
import py.com.voltrider.shared.gs
import py.com.voltrider.shared.num
import py.com.voltrider.shared.paymentLabel
import py.com.voltrider.shared.title
import py.com.voltrider.shared.YellowButton

// ═══════════════════════════════════════════════════════════════════════════
// FINISHED PANEL
// ═══════════════════════════════════════════════════════════════════════════

@Composable
fun ColumnScope.FinishedOverlayPanel(ride: Ride, onDone: () -> Unit) {
    // Ícono de check verde
    Box(
        contentAlignment = Alignment.Center,
        modifier = Modifier.fillMaxWidth()
    ) {
        // clip comes before background so the tinted fill is circular; the border then draws a 2dp
        // green ring on the same circle.
        Box(
            modifier = Modifier
                .size(64.dp)
                .clip(CircleShape)
                .background(VoltColors.green.copy(alpha = 0.15f))
                .border(2.dp, VoltColors.green, CircleShape),
            contentAlignment = Alignment.Center
        ) {
            // The icon has no content description because the "Viaje finalizado" text below
            // already states the outcome.
            Icon(
                Icons.Filled.Check,
                contentDescription = null,
                tint = VoltColors.green,
                modifier = Modifier.size(36.dp)
            )
        }
    }
    Spacer(Modifier.height(12.dp))
    // fillMaxWidth is needed for TextAlign.Center to have any effect. Without it the Text is only
    // as wide as its content.
    Text("Viaje finalizado", style = title, modifier = Modifier.fillMaxWidth(),
         textAlign = TextAlign.Center)
    // The ride code and destination name are shown as given, centred like the title.
    Text(
        "${ride.code} · ${ride.dest.name}",
        color = VoltColors.muted,
        modifier = Modifier.fillMaxWidth(),
        textAlign = TextAlign.Center
    )

    Spacer(Modifier.height(16.dp))

    // Caja grande amarilla — pago + monto
    Column(
        horizontalAlignment = Alignment.CenterHorizontally,
        modifier = Modifier
            .fillMaxWidth()
            .clip(RoundedCornerShape(16.dp))
            .background(VoltColors.yellow)
            .padding(14.dp)
    ) {
        // Only the exact value "efectivo" gets the cash wording. Any other method goes through
        // paymentLabel and is upper-cased with Locale.ROOT, so the result does not depend on the
        // device language.
        Text(
            text = if (ride.paymentMethod == "efectivo")
                "COBRÁ EN EFECTIVO"
            else "PAGO POR ${paymentLabel(ride.paymentMethod).uppercase(Locale.ROOT)}",
            color = VoltColors.ink,
            fontSize = 13.sp,
            fontWeight = FontWeight.Bold
        )
        // The price is the full fare, formatted with num after a literal ₲; the breakdown below
        // uses gs instead.
        Text(
            "₲ ${num(ride.price)}",
            color = VoltColors.ink,
            fontSize = 36.sp,
            fontWeight = FontWeight.Black
        )
    }

    Spacer(Modifier.height(12.dp))

    // Desglose de ganancia
    Row {
        // weight(1f) lets the label take the spare width, pushing the amount to the right edge.
        Text("Tu ganancia neta (85%)", color = VoltColors.muted, modifier = Modifier.weight(1f))
        // Net and commission are each truncated to whole guaraníes on their own, so together they
        // can come out below the price. For example, 10001 gives 8500 plus 1500, which is 10000.
        Text(gs((ride.price * 0.85).toInt()), color = VoltColors.green, fontWeight = FontWeight.Bold)
    }
    // The 15% in this label and the 0.15 below are separate literals, as are 85% and 0.85 above,
    // so a rate change must edit both the label and the math.
    Row {
        Text("Comisión VOLT (15%)", color = VoltColors.muted, modifier = Modifier.weight(1f))
        // Commission is computed from the price directly, not as price minus net; a price of 20000
        // gives 3000.
        Text(gs((ride.price * 0.15).toInt()), color = VoltColors.text)
    }

    Spacer(Modifier.height(16.dp))

    // LISTO calls onDone straight away, with no confirmation step.
    YellowButton("LISTO", onDone)
}
