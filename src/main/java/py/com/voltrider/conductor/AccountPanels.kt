/*
 * Provides two Account tab panels and a logout helper, all acting on a shared DriverState.
 * SimGpsPanel flips s.simGps and mirrors it to the "simgps" preference in one step.
 * ConnectionPanel edits a server address that the caller holds in serverState. Only the save
 * button passes that address to Volt.setServer and then runs s.reconnect through s.go.
 * accountLogout forwards straight to s.logout.
 */
package py.com.voltrider.conductor

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Sync
import androidx.compose.material3.Switch
import androidx.compose.material3.SwitchDefaults
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import py.com.voltrider.shared.ConnectionChip
import py.com.voltrider.shared.Label
import py.com.voltrider.shared.VoltTextField
import py.com.voltrider.shared.YellowButton
import py.com.voltrider.shared.Volt
import py.com.voltrider.shared.VoltColors

// Account tab panel: toggles the simulated GPS and stores the choice in the preferences.
@Composable
fun ColumnScope.SimGpsPanel(s: DriverState) {
    // The text column takes the width the switch leaves, so a long description wraps instead of
    // pushing the switch off the edge.
    Row(verticalAlignment = Alignment.CenterVertically) {
        Column(Modifier.weight(1f)) {
            Text("Simular GPS (demo)", color = VoltColors.text, fontWeight = FontWeight.SemiBold)
            Text("El vehículo avanza solo por la ruta, ideal para mostrar la demo sin manejar.",
                fontSize = 12.sp, color = VoltColors.muted)
        }
        // Updates the in-memory flag and the "simgps" preference together, so the switch reflects
        // the change at once and the choice is kept in the preferences; apply() writes in the
        // background.
        Switch(checked = s.simGps, onCheckedChange = {
            s.simGps = it; Volt.prefs.edit().putBoolean("simgps", it).apply()
        }, colors = SwitchDefaults.colors(checkedThumbColor = VoltColors.ink, checkedTrackColor = VoltColors.yellow))
    }
}

// Account tab panel: shows the connection state and lets the driver change the server.
@Composable
fun ColumnScope.ConnectionPanel(s: DriverState, serverState: MutableState<String>) {
    Label("CONEXIÓN")
    Spacer(Modifier.height(8.dp))
    // The chip is drawn from s.serverOnline, not from serverState, so it shows the current
    // connection rather than the address being typed.
    ConnectionChip(s.serverOnline)
    Spacer(Modifier.height(10.dp))
    // Typing only changes serverState; nothing reaches Volt until the
    // button below is pressed.
    VoltTextField(serverState.value, { serverState.value = it }, "Servidor VOLT RIDER")
    Spacer(Modifier.height(10.dp))
    YellowButton("GUARDAR Y RECONECTAR", {
        // The edited server is handed to Volt before the reconnect is launched through s.go, so
        // keep this order.
        Volt.setServer(serverState.value)
        s.go { s.reconnect() }
    }, icon = Icons.Filled.Sync, height = 50.dp)
}

/**
 * The logout button in AccountTab calls this; unlike the reconnect above, it calls s.logout
 * directly rather than through s.go.
 */
fun accountLogout(s: DriverState) { s.logout() }
