/*
 * Lays out the Home tab and keeps its data fresh while it is on screen. One effect refreshes the
 * summary at once and then every 15 seconds. A second, keyed on s.pos, fetches up to six nearby
 * vehicles, and a position change cancels a fetch still in flight before starting a new one. The
 * map draws the driver from s.driver and s.pos together with the fetched vehicles and follows the
 * driver's position.
 */
package py.com.voltrider.conductor

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.LocationOn
import androidx.compose.material.icons.filled.Map
import androidx.compose.material.icons.outlined.CheckCircle
import androidx.compose.material.icons.outlined.Route
import androidx.compose.material.icons.outlined.StarOutline
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import py.com.voltrider.shared.MapPin
import py.com.voltrider.shared.Veh
import py.com.voltrider.shared.Volt
import py.com.voltrider.shared.VoltColors
import py.com.voltrider.shared.VoltMap
import py.com.voltrider.shared.Panel
import py.com.voltrider.shared.Label
import py.com.voltrider.shared.ConnectionChip

// Pestaña de inicio: una columna con scroll con la barra superior, el panel de estado,
// el mapa, el panel de resumen y las estadísticas de viajes. Funciones usadas aquí que
// se declaran en otro lugar:
//
// @Composable fun TopBar(s: DriverState)
// @Composable fun ColumnScope.OnlinePanel(s: DriverState)
// @Composable fun ColumnScope.SummaryPanel(sum: Summary?)
// @Composable fun HomeMapThumb()
// @Composable fun StatTile(icon: ImageVector, label: String, value: String, modifier: Modifier)

@Composable
fun HomeTab(s: DriverState) {
    // resumen (viajes/calificación/aceptación) + refresco periódico
    LaunchedEffect(Unit) {
        // When the tab comes back into composition the effect starts over, so the driver gets an
        // immediate refresh rather than waiting for the next tick.
        s.refreshSummary()
        // The first refresh runs at once, then every 15 s. The loop stops only when HomeTab leaves
        // composition, because LaunchedEffect cancels its coroutine there and delay honours that.
        while (true) { kotlinx.coroutines.delay(15000); s.refreshSummary() }
    }
    // Restarted whenever s.pos changes. On a failed fetch, runCatching keeps the previous list.
    var nearby by remember { mutableStateOf(listOf<Veh>()) }
    // refrescar vehículos cercanos
    LaunchedEffect(s.pos) { runCatching { nearby = Volt.backend.nearby(s.pos).take(6) } }
    // sum is one snapshot shared by SummaryPanel and the three tiles, so they show the same
    // summary in a given composition.
    val sum = s.summary
    Column(Modifier.fillMaxSize().verticalScroll(rememberScrollState())) {
        // TopBar sits outside the padded inner column, so it spans the full width.
        TopBar(s)   // barra superior
        // Everything from the status panel to the bottom spacer is a child of this column, spaced
        // 12dp apart with 16dp side margins.
        Column(Modifier.padding(horizontal = 16.dp), verticalArrangement = Arrangement.spacedBy(12.dp)) {
        // The border turns yellow only while the driver is online.
        Panel(Modifier.fillMaxWidth(), 14.dp, border = if (s.online) VoltColors.yellow else VoltColors.line) {
            // Toggling the switch inside OnlinePanel changes s.online, which also flips this
            // Panel's border colour.
            OnlinePanel(s)
        }
        // mapa real centrado en el conductor + su cochecito
        Box(Modifier.fillMaxWidth().height(250.dp).clip(RoundedCornerShape(18.dp))
            .border(1.dp, VoltColors.line, RoundedCornerShape(18.dp))) {
            // The driver is drawn with id -1 and real = true, using "moto" if there is no driver.
            // Nearby entries flagged real are dropped. take(6) runs before this filter, so fewer
            // than six may appear.
            VoltMap(
                Modifier.fillMaxSize(),
                vehicles = listOf(Veh(-1, s.driver?.vehicleType ?: "moto", s.pos.lat, s.pos.lng, real = true))
                    + nearby.filter { !it.real },
                pins = listOf(MapPin(s.pos, "me")),
                initial = s.pos,
                initialZoom = 14.6, follow = s.pos, followZoom = 14.6,
            )
            // chip de ciudad (flotante)
            Row(Modifier.align(Alignment.BottomStart).padding(10.dp)
                .clip(RoundedCornerShape(8.dp)).background(Color(0xE60B0B0D)).padding(horizontal = 10.dp, vertical = 6.dp),
                verticalAlignment = Alignment.CenterVertically) {
                // The pin icon has no content description; the city text beside it carries the
                // meaning.
                Icon(Icons.Filled.LocationOn, null, Modifier.size(14.dp), tint = VoltColors.yellow)
                // Longitudes greater than -57.55 (e.g. -57.50) show SAN LORENZO. Any other value,
                // -57.55 included, shows ASUNCIÓN.
                Text(" " + (if (s.pos.lng > -57.55) "SAN LORENZO" else "ASUNCIÓN") + ", PY",
                    color = VoltColors.text, fontSize = 11.sp, fontWeight = FontWeight.Bold)
            }
            // indicador de conexión en el mapa
            ConnectionChip(s.serverOnline,
                Modifier.align(Alignment.TopEnd).padding(10.dp))
        }
        // SummaryPanel gets the same sum, so its zero fallbacks match the tiles below.
        Panel(Modifier.fillMaxWidth()) { SummaryPanel(sum) }
        Label("RESUMEN", VoltColors.text)
        // Top alignment keeps the tiles' icons and labels on one line when their heights differ.
        Row(horizontalArrangement = Arrangement.spacedBy(10.dp), verticalAlignment = Alignment.Top) {
            // Until a summary exists, the tiles show 0 trips, 4,90 and 96%. Equal weights split
            // the row into three equal widths.
            StatTile(Icons.Outlined.Route, "Viajes", (sum?.trips ?: 0).toString(), Modifier.weight(1f))
            // The format uses the default locale, and the replace forces a decimal comma: the
            // fallback 4.9 becomes "4.90", then "4,90".
            StatTile(Icons.Outlined.StarOutline, "Calificación", "%.2f".format(sum?.rating ?: 4.9).replace('.', ','), Modifier.weight(1f))
            // Acceptance is printed as it comes, with % appended and no rounding or formatting
            // applied here.
            StatTile(Icons.Outlined.CheckCircle, "Aceptación", "${sum?.acceptance ?: 96}%", Modifier.weight(1f))
        }
        // HomeMapThumb takes no parameters; the service area it names is fixed text.
        Panel(Modifier.fillMaxWidth()) { HomeMapThumb() }
        // The trailing spacer, together with the 12dp gap before it, leaves room below the last
        // panel when the tab is scrolled to the end.
        Spacer(Modifier.height(10.dp))
        }
    }
}

/** Miniatura de la zona de servicio. */
@Composable
fun HomeMapThumb() {
    // A yellow map icon in a 56dp rounded square sits beside the label and area name.
    Row(verticalAlignment = Alignment.CenterVertically) {
        Box(Modifier.size(56.dp).clip(RoundedCornerShape(12.dp)).background(VoltColors.panel2), contentAlignment = Alignment.Center) {
            Icon(Icons.Filled.Map, null, Modifier.size(28.dp), tint = VoltColors.yellow)
        }
        Column(Modifier.padding(start = 12.dp)) {
            Label("ZONA DE SERVICIO")
            Text("Gran Asunción · San Lorenzo", color = VoltColors.text, fontWeight = FontWeight.Bold)
        }
    }
}
