/*
 * Provides the two top panels of the Home tab, both drawn into a caller's column. OnlinePanel
 * binds a status pill and a switch to s.online and adds a searching row while online. SummaryPanel
 * shows today's net earnings, trip count and a short hourly bar chart from a Summary. HomeTab
 * wraps each in a Panel and also colours that Panel's border by s.online.
 */
package py.com.voltrider.conductor

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Switch
import androidx.compose.material3.SwitchDefaults
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import py.com.voltrider.shared.Label
import py.com.voltrider.shared.Pulse
import py.com.voltrider.shared.Summary
import py.com.voltrider.shared.VoltColors
import py.com.voltrider.shared.num

/**
 * The ColumnScope receiver means this must be called inside a Column; its rows become children of
 * that column.
 */
@Composable
fun ColumnScope.OnlinePanel(s: DriverState) {
    // The label, pill and switch share one row; the pill's text, text colour and fill all switch
    // on s.online.
    Row(verticalAlignment = Alignment.CenterVertically) {
        Text("Estado", color = VoltColors.muted, modifier = Modifier.padding(end = 12.dp))
        // weight(1f) gives the pill all width left between the label and the switch;
        // RoundedCornerShape(50) rounds its ends fully.
        Text(
            if (s.online) "CONECTADO" else "DESCONECTADO",
            color = if (s.online) VoltColors.ink else VoltColors.muted,
            fontWeight = FontWeight.Black,
            letterSpacing = 1.sp,
            textAlign = TextAlign.Center,
            modifier = Modifier
                .weight(1f)
                .clip(RoundedCornerShape(50))
                .background(if (s.online) VoltColors.yellow else VoltColors.panel2)
                .padding(vertical = 9.dp)
        )
        Spacer(Modifier.width(12.dp))
        // The switch only assigns s.online; unlike the simulated GPS switch, it writes no
        // preference here.
        Switch(
            checked = s.online,
            onCheckedChange = { s.online = it },
            colors = SwitchDefaults.colors(
                checkedThumbColor = VoltColors.ink,
                checkedTrackColor = VoltColors.yellow,
                uncheckedThumbColor = Color.White,
                uncheckedTrackColor = VoltColors.panel2
            )
        )
    }
    // The searching row shows only while online.
    if (s.online) {
        Spacer(Modifier.height(10.dp))
        Row(verticalAlignment = Alignment.CenterVertically) {
            // Pulse is given an empty content lambda, so only Pulse's own drawing appears at 22dp.
            Pulse(size = 22.dp) {}
            Spacer(Modifier.width(8.dp))
            Text("Buscando pasajeros cerca tuyo…", color = VoltColors.text, fontSize = 13.sp)
        }
    }
}

/**
 * Reads the same Summary fields as EarningsPanel but with a 70dp chart, and leads with net
 * earnings.
 */
@Composable
fun ColumnScope.SummaryPanel(sum: Summary?) {
    Row(verticalAlignment = Alignment.CenterVertically) {
        Label("GANANCIAS HOY", VoltColors.yellow)
        // The weighted spacer pushes the percentage to the right edge.
        Spacer(Modifier.weight(1f))
        Text("+12%", color = VoltColors.green, fontSize = 12.sp, fontWeight = FontWeight.Bold)
    }
    // Earnings here is the net figure, matching the "neto después de comisión" line below.
    Text("₲ ${num(sum?.earnings ?: 0)}", color = VoltColors.text, fontSize = 34.sp, fontWeight = FontWeight.Black)
    Text("${sum?.trips ?: 0} viajes · neto después de comisión", color = VoltColors.muted, fontSize = 12.sp)
    Spacer(Modifier.height(10.dp))
    // A null summary still draws the panel, with zero earnings, zero trips and an empty bar list
    // rather than hiding it.
    val hours = sum?.hours ?: emptyList()
    // HourBars needs a bounded height; the fixed 70dp gives its canvas whatever the label row
    // leaves.
    HourBars(hours = hours, modifier = Modifier.fillMaxWidth().height(70.dp))
}
