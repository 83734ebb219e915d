package py.com.voltrider.shared

import androidx.compose.ui.graphics.Color

object VoltColors {
    val Yellow = Color(0xFFFFD60A)
    val YellowSoft = Color(0x26FFD60A)
    val Ink = Color(0xFF141100)
    val Bg = Color(0xFF0B0B0D)
    val Panel = Color(0xFF17171B)
    val Panel2 = Color(0xFF1F1F24)
    val Line = Color(0xFF2A2A31)
    val Text = Color(0xFFF4F4F5)
    val Muted = Color(0xFF9A9AA3)
    val Green = Color(0xFF34D399)
    val Red = Color(0xFFF87171)
    val Blue = Color(0xFF60A5FA)
}
