/*
 * Lays out a driver summary inside a parent column: a header row with the avatar and identity
 * text, a divider, then a vehicle row with the plate. Every field is read through the nullable
 * driver, so a null driver still renders the full layout with fallback values.
 */
package py.com.voltrider.conductor

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.DirectionsCar
import androidx.compose.material.icons.filled.TwoWheeler
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import py.com.voltrider.shared.Avatar
import py.com.voltrider.shared.DriverInfo
import py.com.voltrider.shared.PlateBadge
import py.com.voltrider.shared.Stars
import py.com.voltrider.shared.VoltColors

// Driver panel content of the account tab: avatar, name, code, phone, rating,
// and vehicle details with its plate badge.
@Composable
fun ColumnScope.DriverPanel(d: DriverInfo?) {
    Row(verticalAlignment = Alignment.CenterVertically) {
        Avatar(d?.name, 62.dp)
        Spacer(Modifier.width(14.dp))
        // Weight 1f makes this text column fill whatever width remains after the 62dp avatar and
        // 14dp spacer.
        Column(Modifier.weight(1f)) {
            Text(d?.name ?: "", color = VoltColors.text, fontSize = 18.sp, fontWeight = FontWeight.Bold)
            // Only the values fall back to empty strings, so a null driver still shows the literal
            // "# · ".
            Text("#${d?.code ?: ""} · ${d?.phone ?: ""}", color = VoltColors.muted, fontSize = 13.sp)
            // A missing driver or rating shows 4.9 stars rather than zero.
            Stars(d?.rating ?: 4.9)
        }
    }
    HorizontalDivider(Modifier.padding(vertical = 12.dp), color = VoltColors.line)
    Row(verticalAlignment = Alignment.CenterVertically) {
        // Only a vehicleType of exactly "auto" picks the car icon; any other value, including
        // null, shows the two-wheeler.
        Icon(
            if (d?.vehicleType == "auto") Icons.Filled.DirectionsCar else Icons.Filled.TwoWheeler,
            null,
            tint = VoltColors.yellow
        )
        Spacer(Modifier.width(10.dp))
        // Weight 1f pushes the plate badge to the row's end.
        Text("${d?.model ?: ""} · ${d?.color ?: ""}", modifier = Modifier.weight(1f), color = VoltColors.text)
        // The plate is passed through unchanged, possibly null.
        PlateBadge(d?.plate)
    }
}
