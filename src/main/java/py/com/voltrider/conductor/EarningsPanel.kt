/*
 * Provides the two building blocks of the Earnings tab. EarningsPanel shows today's net, gross and
 * trip count with an hourly bar chart from a Summary, and EarningsTripRow renders one RecentTrip.
 * Neither holds state; EarningsTab supplies the data and wraps each in a Panel.
 */
package py.com.voltrider.conductor

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import py.com.voltrider.shared.Label
import py.com.voltrider.shared.RecentTrip
import py.com.voltrider.shared.Summary
import py.com.voltrider.shared.VoltColors
import py.com.voltrider.shared.gs
import py.com.voltrider.shared.num
import py.com.voltrider.shared.paymentLabel

/**
 * A null summary renders as zero earnings, zero trips and an empty hour list, and the fixed 110dp
 * chart height keeps the panel's size unchanged.
 */
@Composable
fun ColumnScope.EarningsPanel(
    summary: Summary?
) {
    Label("NETO HOY", VoltColors.yellow)
    // The headline is the net figure from summary.earnings, formatted with num after a literal ₲,
    // while gross on the next line goes through gs.
    Text("₲ ${num(summary?.earnings ?: 0)}", color = VoltColors.text, fontSize = 38.sp, fontWeight = FontWeight.Black)
    Text("Bruto ${gs(summary?.gross ?: 0)} · ${summary?.trips ?: 0} viajes", color = VoltColors.muted)
    Spacer(Modifier.height(12.dp))
    HourBars(summary?.hours ?: emptyList(), Modifier.fillMaxWidth().height(110.dp))
}

/**
 * Destination and price share one row. Below the destination, code and time are shown as given,
 * and paymentLabel turns the method into text.
 */
@Composable
fun EarningsTripRow(trip: RecentTrip) {
    Row(verticalAlignment = Alignment.CenterVertically) {
        // weight(1f) gives this column only the width left after the price, so a long destination
        // is cut to one line with an ellipsis instead of pushing the price out.
        Column(Modifier.weight(1f)) {
            Text(trip.dest, color = VoltColors.text, fontWeight = FontWeight.SemiBold, maxLines = 1, overflow = TextOverflow.Ellipsis)
            Text("${trip.code} · ${trip.time} · ${paymentLabel(trip.method)}", color = VoltColors.muted, fontSize = 12.sp)
        }
        Text(gs(trip.price), color = VoltColors.yellow, fontWeight = FontWeight.Bold)
    }
}
