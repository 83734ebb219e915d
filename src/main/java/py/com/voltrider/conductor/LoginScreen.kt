/*
 * Renders the driver login form as one scrollable column with a logo, heading, tagline, code
 * field, submit button, optional error, server status chip and demo hint. The typed code lives in
 * local remembered state, seeded once from s.code. The button hands that string to onLogin. The
 * error text and connection status are read from s on every recomposition, so login results appear
 * only when a new DriverState is passed in.
 */
package py.com.voltrider.conductor

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.imePadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import py.com.voltrider.shared.ConnectionChip
import py.com.voltrider.shared.VoltColors
import py.com.voltrider.shared.VoltTextField
import py.com.voltrider.shared.YellowButton
import py.com.voltrider.shared.title

// ---------------- Login ----------------

@Composable
fun LoginScreen(s: DriverState, onLogin: (String) -> Unit) {
    // Local copy of the code being typed, seeded from the current state.
    var code by remember { mutableStateOf(s.code) }
    // Status bar and keyboard insets are applied before verticalScroll, so the inset padding stays
    // fixed while the form scrolls. When the keyboard shrinks the space, the button remains
    // reachable by scrolling.
    Column(
        modifier = Modifier.fillMaxSize()
            .background(VoltColors.bg)
            .statusBarsPadding().imePadding()
            .verticalScroll(rememberScrollState())
            .padding(24.dp),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        Spacer(Modifier.height(24.dp))
        // A null contentDescription makes accessibility services skip the logo.
        Image(
            painter = painterResource(R.drawable.logo),
            contentDescription = null,
            modifier = Modifier.size(160.dp).clip(RoundedCornerShape(34.dp)),
        )
        Spacer(Modifier.height(24.dp))
        Text("App Conductor", style = title)
        Text(
            "Ganá dinero manejando tu moto o auto con VOLT RIDER.",
            color = VoltColors.muted, modifier = Modifier.padding(top = 6.dp),
            textAlign = androidx.compose.ui.text.style.TextAlign.Center,
        )
        Spacer(Modifier.height(26.dp))
        // Keystrokes update only the local code, which is never re-seeded if s.code changes later.
        // Nothing is sent until the button is pressed.
        VoltTextField(code, { code = it }, "Código de conductor o celular")
        Spacer(Modifier.height(16.dp))
        // The raw text goes to onLogin untrimmed, even when it is empty.
        YellowButton("INGRESAR", onClick = { onLogin(code) })
        // A null error takes no space, so the chip below moves up.
        s.error?.let { Text(it, color = VoltColors.red, modifier = Modifier.padding(top = 10.dp)) }
        Spacer(Modifier.height(16.dp))
        ConnectionChip(s.serverOnline)
        Text("Demo: CD-1024 · Martín Rojas (moto)", color = VoltColors.muted, fontSize = 12.sp,
            modifier = Modifier.padding(top = 10.dp))
    }
}
