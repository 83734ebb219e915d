/*
 * Renders the messages tab as a fixed list of four notices, each a card with a bolt badge, a bold
 * sender, a day label at the right and the body text below. The list is built inside the
 * composable, so it holds no state and always shows the same entries in declaration order. Header
 * comes first and the cards follow with 10 dp between them.
 */
package py.com.voltrider.conductor

import androidx.compose.foundation.background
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
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Bolt
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import py.com.voltrider.shared.Panel
import py.com.voltrider.shared.VoltColors

/*
 * MESSAGES
 */

@Composable
fun MessagesTab() {
    // Rebuilt on every composition since it isn't remembered; the list order is the order of the
    // cards on screen.
    val msgs = listOf(
        Triple("VOLT RIDER", "¡Bienvenido! Conectate en hora pico (7-9 h y 17-20 h) para ganar más.", "Hoy"),
        Triple("Promociones", "Bono hora pico: 3 viajes más y ganás ₲ 50.000 extra.", "Hoy"),
        Triple("Soporte", "Tu documentación fue aprobada. ¡Ya podés recibir viajes!", "Ayer"),
        Triple("Liquidaciones", "Se transfirió tu liquidación semanal a tu cuenta.", "Lun"),
    )
    // The header sits inside the scrolling column, so it scrolls away with the messages.
    Column(Modifier.fillMaxSize().verticalScroll(rememberScrollState())) {
        // The 16 dp padding of the next column applies only to the cards, not to Header.
        Header("Mensajes", "Avisos de VOLT RIDER")
        Column(Modifier.padding(16.dp), verticalArrangement = Arrangement.spacedBy(10.dp)) {
            // Destructuring follows Triple order, so each entry must be (sender, body, day label);
            // swapping fields puts the body in the bold title slot.
            msgs.forEach { (t, b, d) ->
                Panel(Modifier.fillMaxWidth(), 14.dp) {
                    // Top alignment keeps the badge level with the sender line when the body wraps
                    // to several lines, instead of centring it on the whole card.
                    Row(verticalAlignment = Alignment.Top) {
                        // The badge is a fixed 36 dp rounded square with an 18 dp bolt, the same
                        // for every sender, and its null contentDescription keeps it out of
                        // accessibility.
                        Box(Modifier.size(36.dp).clip(RoundedCornerShape(10.dp)).background(VoltColors.yellow), contentAlignment = Alignment.Center) { Icon(Icons.Filled.Bolt, null, Modifier.size(18.dp), tint = VoltColors.ink) }
                        Spacer(Modifier.width(10.dp))
                        // Takes the width left after the 36 dp badge and 10 dp gap, so the body
                        // text wraps inside the card.
                        Column(Modifier.weight(1f)) {
                            Row(verticalAlignment = Alignment.CenterVertically) {
                                // Weight on the title takes the row's spare width, keeping the day
                                // label at the right edge; a long sender name wraps instead of
                                // pushing the label out.
                                Text(t, color = VoltColors.text, fontWeight = FontWeight.Bold, fontSize = 14.sp, modifier = Modifier.weight(1f))
                                Text(d, color = VoltColors.muted, fontSize = 10.sp)
                            }
                            // The 2 dp gap separates the sender row from the body text.
                            Spacer(Modifier.height(2.dp))
                            Text(b, color = VoltColors.text, fontSize = 12.sp)
                        }
                    }
                }
            }
        }
    }
}
