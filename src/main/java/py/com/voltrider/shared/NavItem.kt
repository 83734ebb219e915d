/*
 * Pairs a visible text label with a Compose vector icon.
 */
package py.com.voltrider.shared

import androidx.compose.ui.graphics.vector.ImageVector

data class NavItem(val label: String, val icon: ImageVector)
