/*
 * Defines the app's shared palette as constant Compose colors in ARGB hex.
 */
package py.com.voltrider.shared

import androidx.compose.ui.graphics.Color

object VoltColors {
    val yellow = Color(0xFFFFD60A)
    /**
     * Same RGB as yellow but alpha 0x26, so it is translucent.
     */
    val yellowSoft = Color(0x26FFD60A)
    val ink = Color(0xFF141100)
    val bg = Color(0xFF0B0B0D)
    val panel = Color(0xFF17171B)
    val panel2 = Color(0xFF1F1F24)
    val line = Color(0xFF2A2A31)
    val text = Color(0xFFF4F4F5)
    val muted = Color(0xFF9A9AA3)
    val green = Color(0xFF34D399)
    val red = Color(0xFFF87171)
    val blue = Color(0xFF60A5FA)
}
