/*
 * Provides the shared screen Header and the Earnings tab. The tab asks DriverState for a fresh
 * summary when it appears, then renders whatever s.summary holds: the gross total and trip count
 * in a highlighted panel, the net breakdown from EarningsPanel, and one row per recent trip. Every
 * value falls back to zero or an empty list until the summary arrives.
 */
package py.com.voltrider.conductor

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import py.com.voltrider.shared.Label
import py.com.voltrider.shared.Panel
import py.com.voltrider.shared.VoltColors
import py.com.voltrider.shared.VoltWordmark
import py.com.voltrider.shared.num
import py.com.voltrider.shared.title as titleStyle

/**
 * statusBarsPadding keeps the wordmark clear of the system status bar; AccountTab uses the same
 * header.
 */
@Composable
fun Header(title: String, sub: String) {
    Column(Modifier.statusBarsPadding().padding(start = 20.dp, top = 16.dp, end = 20.dp, bottom = 8.dp)) {
        VoltWordmark(18)
        Spacer(Modifier.height(14.dp))
        Text(title, style = titleStyle, fontSize = 26.sp)
        Text(sub, color = VoltColors.muted)
    }
}

@Composable
fun EarningsTab(s: DriverState) {
    // Keyed on Unit, so the refresh runs once each time the tab enters composition, not on every
    // recomposition.
    LaunchedEffect(Unit) { s.refreshSummary() }
    // A null summary means it has not loaded yet. Totals then show 0 and no trip rows appear.
    val sum = s.summary
    Column(Modifier.fillMaxSize().verticalScroll(rememberScrollState())) {
        Header("Ganancias", "Tu resumen de hoy")
        Column(Modifier.padding(16.dp), verticalArrangement = Arrangement.spacedBy(12.dp)) {
            Panel(Modifier.fillMaxWidth(), border = VoltColors.yellow) {
                Label("HOY · MODO RIDE-HAILING")
                // The big yellow figure is gross, while EarningsPanel below leads with net, so the
                // panel shows both.
                Text("₲ " + num(sum?.gross ?: 0), fontSize = 44.sp, color = VoltColors.yellow, lineHeight = 46.sp)
                Text(
                    if (sum == null) "Cargando resumen..." else "${sum.trips} viajes completados hoy.",
                    color = VoltColors.text,
                )
                Spacer(Modifier.height(12.dp))
                // EarningsPanel extends ColumnScope, so its rows become children of this Panel's
                // column, under the lines above.
                EarningsPanel(sum)
            }
            // The trip list has no cap here; it shows every entry in sum.recent.
            Label("ÚLTIMOS VIAJES", VoltColors.text)
            (sum?.recent ?: emptyList()).forEach { t ->
                Panel(Modifier.fillMaxWidth(), 14.dp) { EarningsTripRow(t) }
            }
            // isNullOrEmpty is true both before the summary loads and when it has no trips, so
            // this message also shows while "Cargando resumen..." is displayed.
            if (sum?.recent.isNullOrEmpty()) Text("Todavía no completaste viajes hoy.", color = VoltColors.muted)
        }
    }
}
