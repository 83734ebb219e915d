/*
 * Builds the Account screen as one scrolling column: a header, the driver panel, a vehicle summary
 * line, the simulated GPS and connection panels, a logout button and a footer. It owns the
 * serverState that ConnectionPanel edits, seeded from Volt.server. The vehicle line comes from
 * s.driver: the type is mapped through VEHICLE_TYPES, then model and plate are added, and the
 * parts are joined with " · ".
 */
package py.com.voltrider.conductor

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.imePadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.Logout
import androidx.compose.material.icons.filled.TwoWheeler
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import py.com.voltrider.shared.GhostButton
import py.com.voltrider.shared.Panel
import py.com.voltrider.shared.Volt
import py.com.voltrider.shared.VoltColors

@Composable
fun AccountTab(s: DriverState) {
    // remember has no keys, so Volt.server is read once when this composable enters composition
    // and is not re-read later; the connection panel edits this copy.
    val serverState = remember { mutableStateOf(Volt.server) }
    // d feeds DriverPanel, while the vehicle line below reads s.driver through safe calls, so a
    // null driver yields just the dash.
    val d = s.driver
    // imePadding together with verticalScroll lets the server field be scrolled above the
    // on-screen keyboard when it opens.
    Column(Modifier.fillMaxSize().verticalScroll(rememberScrollState()).imePadding()) {
        Header("Mi cuenta", "Perfil, vehículo y ajustes")
        Column(Modifier.padding(16.dp), verticalArrangement = Arrangement.spacedBy(12.dp)) {
            Panel(Modifier.fillMaxWidth()) { DriverPanel(d) }
            Panel(Modifier.fillMaxWidth()) {
                val vehicle = buildList {
                    // A blank vehicle type is skipped. A type with no VEHICLE_TYPES entry is shown
                    // as its raw code.
                    s.driver?.vehicleType?.takeIf { it.isNotBlank() }?.let { add(VEHICLE_TYPES[it] ?: it) }
                    // Model and plate are joined with a space, dropping null or blank parts. If
                    // both are missing, nothing is added. For example, type "x" with no entry,
                    // model "CG 150" and plate "ABC123" give "x · CG 150 ABC123".
                    listOfNotNull(s.driver?.model, s.driver?.plate).filter { it.isNotBlank() }.joinToString(" ").takeIf { it.isNotBlank() }?.let {
                        add(it)
                    }
                }.joinToString(" · ").ifEmpty { "—" }
                // With only type "moto" known, the value reads "Moto"; with nothing known, it
                // reads the em dash.
                TitledValue(Icons.Filled.TwoWheeler, "Vehículo", vehicle)
            }
            Panel(Modifier.fillMaxWidth()) { SimGpsPanel(s) }
            Panel(Modifier.fillMaxWidth()) { ConnectionPanel(s, serverState) }
            GhostButton("Cerrar sesión", { accountLogout(s) }, Modifier.fillMaxWidth(), icon = Icons.AutoMirrored.Filled.Logout)
            Text("VOLT RIDER Conductor · v1.0 demo\nMapa © OpenStreetMap · OpenFreeMap", color = VoltColors.muted, fontSize = 12.sp, textAlign = TextAlign.Center, modifier = Modifier.fillMaxWidth())
        }
    }
}

/** Nombre de cada tipo de vehículo. */
val VEHICLE_TYPES = mapOf("moto" to "Moto", "auto" to "Auto")

/**
 * value is passed to SettingRow and is also drawn by the trailing lambda as muted 13sp text.
 */
@Composable
fun TitledValue(icon: ImageVector, title: String, value: String) =
    SettingRow(icon, title, value) { Text(value, color = VoltColors.muted, fontSize = 13.sp) }
