/*
 * Provides small building blocks for the Home and Earnings screens. StatTile shows an icon, label
 * and value in a Panel, and HourBars draws an hourly bar chart. HourBars computes the scale
 * maximum, gives the canvas the height a label row leaves, and lets drawHourBars paint one bar per
 * entry. Canvas slots and label cells both split the width evenly by list size, so each label sits
 * under its bar.
 */
package py.com.voltrider.conductor

import androidx.compose.foundation.Canvas
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.CornerRadius
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.drawscope.DrawScope
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import kotlin.math.max
import py.com.voltrider.shared.Panel
import py.com.voltrider.shared.VoltColors

/**
 * StatTile sets no width itself; the caller's modifier must, as HomeTab does with equal weights.
 */
@Composable
fun StatTile(icon: ImageVector, label: String, value: String, modifier: Modifier) {
    Panel(modifier, 12.dp) {
        Row(verticalAlignment = Alignment.CenterVertically) {
            Icon(icon, null, Modifier.size(16.dp), tint = VoltColors.muted)
            Spacer(Modifier.width(4.dp))
            Text(label, color = VoltColors.muted, fontSize = 12.sp, maxLines = 1,
                overflow = TextOverflow.Ellipsis)
        }
        // Unlike the label, the value has no line limit, so a long value wraps and makes the tile
        // taller.
        Text(value, color = VoltColors.text, fontSize = 20.sp, fontWeight = FontWeight.Bold)
    }
}

/** Barras mini por hora; la hora se rotula en una de cada dos barras. */
@Composable
fun HourBars(hours: List<Pair<Int, Int>>, modifier: Modifier) {
    // maxV never drops below 1. An empty list or all-zero counts both give 1, so the bar scale
    // always has a positive maximum.
    val maxV = max(1, hours.maxOfOrNull { it.second } ?: 1)
    // The canvas weight needs a bounded height from the caller; HomeTab and EarningsPanel pass
    // 70dp and 110dp.
    Column(modifier, verticalArrangement = Arrangement.Top) {
        // The canvas takes whatever height the label row leaves.
        Canvas(Modifier.fillMaxWidth().weight(1f)) { drawHourBars(hours, maxV) }
        Row(Modifier.fillMaxWidth().padding(top = 4.dp)) {
            // Labelling goes by list position, not by hour value. For hours starting at 7, the
            // labels read 7, 9, 11. Odd positions still get an empty equal-weight cell, so each
            // label stays in its own column.
            hours.forEachIndexed { i, (h, _) ->
                Text(if (i % 2 == 0) "$h" else "", color = VoltColors.muted, fontSize = 10.sp,
                    modifier = Modifier.weight(1f), textAlign = TextAlign.Center)
            }
        }
    }
}

// Draws one rounded bar per hour; empty hours get a thin stub bar.
fun DrawScope.drawHourBars(hours: List<Pair<Int, Int>>, maxV: Int) {
    // The early return also keeps bw below from dividing by zero.
    val n = hours.size; if (n == 0) return
    // Each entry gets an equal slot; width 300 with 12 hours gives 25px slots and 16px bars
    // starting 4.5px into each slot.
    val bw = size.width / n
    var i = 0
    // Bars hang from the bottom edge, since topLeft y is the height minus the bar height. A zero
    // value gets a 3px stub in the line colour, shorter than the 6px minimum for nonzero values,
    // so empty hours stay distinguishable.
    for ((_, v) in hours) {
        // Nonzero bars scale against maxV and never drop below 6px, so maxV should be at least the
        // largest value. With height 100, v 2 and maxV 8, the bar is 25px tall.
        val hPx = if (v == 0) 3f else (size.height * v / maxV).coerceAtLeast(6f)
        // Each bar fills the middle 64% of its slot, leaving 18% on each side.
        drawRoundRect(color = if (v == 0) VoltColors.line else VoltColors.yellow,
            topLeft = Offset(i * bw + bw * 0.18f, size.height - hPx), size = Size(bw * 0.64f, hPx),
            cornerRadius = CornerRadius(4f, 4f))
        // i counts slots by hand because the destructured loop gives no index.
        i++
    }
}
