/*
 * Holds two row layouts: MessagesTabLite, a private list of message panels with a round bolt
 * badge, and SettingRow, a single settings line of icon, label and a trailing slot that the caller
 * supplies. Both rely on a weighted middle element to push the trailing content to the right edge.
 * SettingRow has no state and no click handling of its own. Any interaction lives in the
 * composable passed as right.
 */
package py.com.voltrider.conductor

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Bolt
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import py.com.voltrider.shared.Panel
import py.com.voltrider.shared.VoltColors

// Lists the driver messages: each panel shows a bolt badge, a row with title and date,
// and the muted message text below it.
@Composable
private fun MessagesTabLite() {
	// Panels are spaced 8 dp apart, and the list is built inline with one entry and no state.
	Column(verticalArrangement = Arrangement.spacedBy(8.dp)) {
		val msgs = listOf(
			Triple("Bienvenido a VoltRider", "Conductores", "Hoy")
		)
		// Destructuring is positional: the first Triple element is the message body, the second
		// the title, the third the date. Reordering the Triple changes what each Text shows.
		msgs.forEach { (m, t, d) ->
			Panel {
				// Top alignment keeps the 40 dp badge beside the title line when the text column
				// is taller than the badge.
				Row(verticalAlignment = Alignment.Top) {
					Box(
						modifier = Modifier
							.size(40.dp)
							.clip(CircleShape)
							.background(VoltColors.yellowSoft),
						contentAlignment = Alignment.Center
					) {
						// A null contentDescription makes accessibility services skip this badge.
						Icon(Icons.Filled.Bolt, null, tint = VoltColors.yellow)
					}
					Spacer(Modifier.width(12.dp))
					Column(Modifier.weight(1f)) {
						Row {
							// Weight makes the title take the leftover width, so the date stays at
							// the right edge however long the title is.
							Text(t, color = VoltColors.text, fontWeight = FontWeight.Bold, modifier = Modifier.weight(1f))
							Text(d, color = VoltColors.muted, fontSize = 12.sp)
						}
						Text(m, color = VoltColors.muted, fontSize = 13.sp)
					}
				}
			}
		}
	}
}

@Composable
fun SettingRow(icon: ImageVector, label: String, extra: String?, right: @Composable () -> Unit) {
	// Centre alignment lines up the 20 dp icon, the label and whatever right() draws on one axis.
	Row(verticalAlignment = Alignment.CenterVertically) {
		Icon(icon, null, tint = VoltColors.muted, modifier = Modifier.size(20.dp))
		Spacer(Modifier.width(12.dp))
		// The weighted label fills the free width, pinning right() to the trailing edge.
		Text(label, color = VoltColors.text, modifier = Modifier.weight(1f))
		// right is a plain composable lambda without a RowScope receiver, so its content can't use
		// weight and keeps its own measured width.
		right()
	}
}
