/*
 * Shared Compose building blocks: a dark Material3 theme built from VoltColors, text helpers for
 * guaraní amounts, distances, ratings, initials and payment labels, and reusable styled widgets.
 * The widgets pass explicit VoltColors values to Material components instead of reading
 * MaterialTheme, so VoltTheme only fills the color slots they leave unset. The only file-level
 * state is the shared number formatter. Pulse keeps its own animation state per call site. The
 * bottom bar keeps no selection of its own and reports taps back through callbacks.
 */
package py.com.voltrider.shared

import androidx.compose.animation.core.LinearOutSlowInEasing
import androidx.compose.animation.core.animateFloat
import androidx.compose.animation.core.infiniteRepeatable
import androidx.compose.animation.core.rememberInfiniteTransition
import androidx.compose.animation.core.tween
import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Bolt
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.OutlinedTextFieldDefaults
import androidx.compose.material3.Text
import androidx.compose.material3.darkColorScheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.drawBehind
import androidx.compose.ui.draw.scale
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import java.text.NumberFormat
import java.util.Locale

// ============ Tema y formatos ============

val title = TextStyle(color = VoltColors.text, fontSize = 22.sp, fontWeight = FontWeight.Bold)

/**
 * Maps the VoltColors palette onto a dark Material3 scheme. Any Material component inside content
 * that is not given explicit colors falls back to these slots, for example primary for a plain
 * Button.
 */
@Composable
fun VoltTheme(content: @Composable () -> Unit) {
    MaterialTheme(
        colorScheme = darkColorScheme(
            primary = VoltColors.yellow, onPrimary = VoltColors.ink, secondary = VoltColors.yellow,
            background = VoltColors.bg, surface = VoltColors.panel, onSurface = VoltColors.text,
            surfaceVariant = VoltColors.panel2, onSurfaceVariant = VoltColors.muted,
            error = VoltColors.red, outline = VoltColors.line
        ),
        content = content
    )
}

// Formato PYG con '.' como separador de miles
private val gsFormat = NumberFormat.getIntegerInstance(Locale.forLanguageTag("es-PY"))
/**
 * Formats with the es-PY integer formatter, then turns any comma into a dot, so the grouping
 * separator comes out as a dot either way: 150000 becomes "Gs. 150.000". A negative value keeps
 * its minus sign after the prefix.
 */
fun gs(v: Int): String = "Gs. " + gsFormat.format(v).replace(',', '.')
/**
 * Same grouping as gs but without the currency prefix, for example 2500 becomes "2.500".
 */
fun num(v: Int): String = gsFormat.format(v).replace(',', '.')
/**
 * Rounds to one decimal with a US dot, then swaps the dot for a comma: 3.46 gives "3.5 km", which
 * becomes "3,5 km".
 */
fun km(v: Double): String = String.format(Locale.US, "%.1f km", v).replace('.', ',')
/**
 * Only a null name gives "?". The name is split on single spaces and blank pieces from repeated
 * spaces are dropped. It takes the first letter of at most two words, so "ana  maria lopez" gives
 * "AM", while an empty or all-blank name gives "".
 */
fun initials(n: String?): String = (n ?: "?").split(" ").filter { it.isNotBlank() }.take(2)
    .map { it.take(1) }.joinToString("").uppercase()

/**
 * Each pair holds a payment key first and its display label second. paymentLabel searches this
 * list in order.
 */
val PAYMENTS = listOf("efectivo" to "Efectivo", "transferencia" to "Transferencia", "tarjeta" to "Tarjeta", "billetera" to "Billetera")
/**
 * An unknown key falls back to the key itself, so "cripto" is shown as "cripto".
 */
fun paymentLabel(k: String) = PAYMENTS.firstOrNull { it.first == k }?.second ?: k

// ============ Componentes ============

@Composable
fun VoltWordmark(size: Int = 22, modifier: Modifier = Modifier) {
    // The size number is used both as sp for the text and, scaled by 1.35, as dp for the bolt
    // icon: the default 22 gives a 29.7dp icon.
    Row(modifier, verticalAlignment = Alignment.CenterVertically) {
        Icon(Icons.Filled.Bolt, null, Modifier.size((size * 1.35).dp), tint = VoltColors.yellow)
        Text("VOLT ", color = VoltColors.text, fontSize = size.sp, fontWeight = FontWeight.Black, fontStyle = FontStyle.Italic)
        Text("RIDER", color = VoltColors.yellow, fontSize = size.sp, fontWeight = FontWeight.Black, fontStyle = FontStyle.Italic)
    }
}

@Composable
fun Avatar(name: String?, size: Dp = 42.dp, ring: Boolean = true) {
    val mod = Modifier.then(if (ring) Modifier.border(2.dp, VoltColors.yellow, CircleShape) else Modifier)
    Box(Modifier.size(size).clip(CircleShape).background(VoltColors.panel2).then(mod), contentAlignment = Alignment.Center) {
        // The initials scale with the diameter: 42dp gives a 15.12sp font.
        Text(initials(name), color = VoltColors.yellow, fontSize = (size.value * 0.36f).sp, fontWeight = FontWeight.Bold)
    }
}

@Composable
fun RoundIconButton(icon: ImageVector, onClick: () -> Unit, modifier: Modifier = Modifier,
                    tint: Color = VoltColors.text, bg: Color = VoltColors.panel, badge: Boolean = false) {
    // The shape is repeated for the border so the outline follows the 14dp corners. clickable
    // comes after clip so the ripple stays inside the rounded box.
    Box(modifier.size(46.dp).clip(RoundedCornerShape(14.dp)).background(bg)
        .border(1.dp, VoltColors.line, RoundedCornerShape(14.dp)).clickable(onClick = onClick),
        contentAlignment = Alignment.Center) {
        Icon(icon, null, Modifier.size(22.dp), tint = tint)
        // The optional badge is an 8dp dot placed at the top-end corner, pushed 9dp inward by the
        // padding.
        if (badge) Box(Modifier.align(Alignment.TopEnd).padding(9.dp).size(8.dp).clip(CircleShape).background(VoltColors.yellow))
    }
}

@Composable
fun YellowButton(text: String, onClick: () -> Unit, modifier: Modifier = Modifier, enabled: Boolean = true,
                 icon: ImageVector? = Icons.Filled.Bolt, height: Dp = 56.dp) {
    // fillMaxWidth is always applied on top of the caller's modifier, so this button cannot be
    // narrower than its parent. When enabled is false it switches to the panel2 and muted colors.
    Button(onClick = onClick, enabled = enabled, shape = RoundedCornerShape(16.dp),
        modifier = modifier.fillMaxWidth().height(height),
        colors = ButtonDefaults.buttonColors(containerColor = VoltColors.yellow, contentColor = VoltColors.ink,
            disabledContainerColor = VoltColors.panel2, disabledContentColor = VoltColors.muted)) {
        Text(text, fontSize = 17.sp, fontWeight = FontWeight.Black, letterSpacing = 0.5.sp)
        // The icon follows the text. Passing null removes both the icon and its spacer.
        if (icon != null) { Spacer(Modifier.width(8.dp)); Icon(icon, null, Modifier.size(22.dp)) }
    }
}

@Composable
fun GhostButton(text: String, onClick: () -> Unit, modifier: Modifier = Modifier,
                color: Color = VoltColors.text, icon: ImageVector? = null, height: Dp = 54.dp) {
    // Unlike YellowButton, this does not fill the width; the caller's modifier decides it. The
    // text is limited to a single line.
    OutlinedButton(onClick = onClick, shape = RoundedCornerShape(16.dp),
        border = BorderStroke(1.dp, VoltColors.line),
        colors = ButtonDefaults.outlinedButtonColors(contentColor = color, containerColor = VoltColors.panel2),
        modifier = modifier.height(height)) {
        if (icon != null) { Icon(icon, null, Modifier.size(20.dp)); Spacer(Modifier.width(6.dp)) }
        Text(text, fontSize = 15.sp, fontWeight = FontWeight.Bold, maxLines = 1)
    }
}

@Composable
fun Panel(modifier: Modifier = Modifier, padding: Dp = 16.dp, border: Color = VoltColors.line,
          bg: Color = VoltColors.panel, content: @Composable ColumnScope.() -> Unit) {
    // Padding is chained after clip, background and border, so the content sits inside the
    // outline.
    Column(modifier.clip(RoundedCornerShape(18.dp)).background(bg).border(1.dp, border, RoundedCornerShape(18.dp))
        .padding(padding)) { content() }
}

/** Hoja inferior: handle + superficie redondeada. */
@Composable
fun BottomSheetCard(modifier: Modifier = Modifier, content: @Composable ColumnScope.() -> Unit) {
    Column(
        modifier.fillMaxWidth()
            .clip(RoundedCornerShape(topStart = 28.dp, topEnd = 28.dp))
            .background(VoltColors.bg)
            .border(1.dp, VoltColors.line, RoundedCornerShape(topStart = 28.dp, topEnd = 28.dp))
            .padding(horizontal = 18.dp, vertical = 10.dp)
    ) {
        // The drag handle is a centered 44 by 5dp pill drawn before content, so it is always the
        // first child.
        Box(Modifier.align(Alignment.CenterHorizontally).padding(bottom = 10.dp).size(width = 44.dp, height = 5.dp)
            .clip(CircleShape).background(VoltColors.line))
        content()
    }
}

@Composable
fun Label(text: String, color: Color = VoltColors.muted, size: Int = 12, weight: FontWeight = FontWeight.SemiBold) =
    Text(text, color = color, fontSize = size.sp, fontWeight = weight, letterSpacing = 0.6.sp)

@Composable
fun PlateBadge(plate: String?) {
    Row(verticalAlignment = Alignment.CenterVertically) {
        // A null plate shows a dash instead of an empty badge.
        Text(plate ?: "—", color = VoltColors.ink, fontSize = 13.sp, fontWeight = FontWeight.Black,
            modifier = Modifier.clip(RoundedCornerShape(6.dp)).background(VoltColors.yellow)
                .padding(horizontal = 8.dp, vertical = 3.dp))
        Spacer(Modifier.width(6.dp)); PyFlag()
    }
}

@Composable
fun PyFlag(w: Dp = 22.dp) {
    // The height is 0.62 of the width, so 22dp gives 13.64dp. The three boxes have equal weight,
    // so each stripe takes a third of that height.
    Column(Modifier.size(width = w, height = w * 0.62f).clip(RoundedCornerShape(2.dp))) {
        Box(Modifier.weight(1f).fillMaxWidth().background(Color(0xFFD52B1E)))
        Box(Modifier.weight(1f).fillMaxWidth().background(Color.White))
        Box(Modifier.weight(1f).fillMaxWidth().background(Color(0xFF0038A8)))
    }
}

@Composable
fun Stars(value: Double, size: Int = 13) {
    Row(verticalAlignment = Alignment.CenterVertically) {
        Text("★", color = VoltColors.yellow, fontSize = size.sp); Spacer(Modifier.width(3.dp))
        // Ratings use two decimals with a comma: 4.876 gives "4,88".
        Text(String.format(Locale.US, "%.2f", value).replace('.', ','), color = VoltColors.text, fontSize = size.sp, fontWeight = FontWeight.SemiBold)
    }
}

@Composable
fun Pulse(color: Color = VoltColors.yellow, size: Dp = 120.dp, content: @Composable () -> Unit) {
    // Both animated values come from one transition, so they stay in step.
    val t = rememberInfiniteTransition(label = "p")
    // The scale grows from 0.55 to 1.15 while the alpha below fades from 0.55 to 0 over the same
    // 1400ms. Each cycle is therefore a ring that grows and disappears, then starts again.
    val s by t.animateFloat(0.55f, 1.15f, infiniteRepeatable(tween(1400, easing = LinearOutSlowInEasing)), label = "s")
    val a by t.animateFloat(0.55f, 0.0f, infiniteRepeatable(tween(1400, easing = LinearOutSlowInEasing)), label = "a")
    Box(Modifier.size(size), contentAlignment = Alignment.Center) {
        // Only this background circle is scaled and faded. The content drawn after it stays still
        // and on top.
        Box(Modifier.fillMaxSize().scale(s).clip(CircleShape).background(color.copy(alpha = a)))
        content()
    }
}

@Composable
fun VoltTextField(value: String, onChange: (String) -> Unit, label: String, modifier: Modifier = Modifier,
                  keyboard: KeyboardType = KeyboardType.Text) {
    // A single-line field that always fills the available width. The keyboard type only changes
    // the on-screen keyboard and does not filter the text.
    OutlinedTextField(
        value = value, onValueChange = onChange, label = { Text(label) }, singleLine = true,
        shape = RoundedCornerShape(14.dp), modifier = modifier.fillMaxWidth(),
        keyboardOptions = KeyboardOptions(keyboardType = keyboard),
        colors = OutlinedTextFieldDefaults.colors(
            focusedBorderColor = VoltColors.yellow, unfocusedBorderColor = VoltColors.line,
            focusedLabelColor = VoltColors.yellow,
            cursorColor = VoltColors.yellow, focusedContainerColor = VoltColors.panel,
            unfocusedContainerColor = VoltColors.panel
        )
    )
}

/** Barra inferior: línea superior y botón central resaltado. */
@Composable
fun VoltBottomBar(items: List<NavItem>, selected: Int, onSelect: (Int) -> Unit, onCenter: () -> Unit) {
    // Background is chained before navigationBarsPadding, so the color also covers the system
    // navigation inset. The 68dp height applies inside that padding. The drawBehind line is a 2px
    // top divider across the full width.
    Row(
        Modifier.fillMaxWidth()
            .background(VoltColors.bg)
            .drawBehind { drawLine(VoltColors.line, Offset(0f, 0f), Offset(size.width, 0f), 2f) }
            .navigationBarsPadding().height(68.dp),
        verticalAlignment = Alignment.CenterVertically
    ) {
        // The center button is inserted before the item at index size/2: with 4 items it sits
        // between the second and third. It takes no index, so onSelect still receives the item
        // positions 0 to size-1. An empty list draws no center button.
        items.forEachIndexed { i, item ->
            if (i == items.size / 2) {
                // botón central
                Box(Modifier.weight(1f), contentAlignment = Alignment.Center) {
                    Box(Modifier.size(54.dp).clip(CircleShape)
                        .background(Brush.radialGradient(listOf(VoltColors.yellow, Color(0xFFFFC300))))
                        .clickable(onClick = onCenter), contentAlignment = Alignment.Center) {
                        Icon(Icons.Filled.Bolt, null, Modifier.size(30.dp), tint = VoltColors.ink)
                    }
                }
            }
            // A selected value outside the item indices highlights nothing.
            val active = i == selected
            Column(Modifier.weight(1f).clickable { onSelect(i) }.padding(vertical = 6.dp),
                horizontalAlignment = Alignment.CenterHorizontally) {
                Icon(item.icon, null, Modifier.size(24.dp),
                    tint = if (active) VoltColors.yellow else VoltColors.muted)
                Text(item.label, color = if (active) VoltColors.yellow else VoltColors.muted,
                    fontSize = 11.sp, fontWeight = if (active) FontWeight.Bold else FontWeight.Medium,
                    maxLines = 1, overflow = TextOverflow.Ellipsis)
            }
        }
    }
}

/** Indicador chico "En vivo / Modo demo". */
@Composable
fun ConnectionChip(online: Boolean, modifier: Modifier = Modifier) {
    Row(
        modifier.clip(RoundedCornerShape(50)).background(Color(0xCC0B0B0D))
            .border(1.dp, VoltColors.line, RoundedCornerShape(50))
            .padding(horizontal = 10.dp, vertical = 5.dp),
        verticalAlignment = Alignment.CenterVertically
    ) {
        // RoundedCornerShape(50) is a percentage, which makes a pill shape. Online shows a green
        // dot with the live label, and offline shows a yellow dot with the demo label.
        Box(Modifier.size(7.dp).clip(CircleShape).background(if (online) VoltColors.green else VoltColors.yellow))
        Spacer(Modifier.width(6.dp))
        Text(if (online) "En vivo · servidor" else "Modo demo", color = VoltColors.text, fontSize = 11.sp, fontWeight = FontWeight.SemiBold)
    }
}
