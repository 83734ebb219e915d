/*
 * Picks the driver's top-level screen from DriverState: an active ride shows TripScreen with no
 * tab bar, otherwise a Scaffold with a four-tab bottom bar shows the tab stored in s.tab. The
 * offer and finished-trip overlays are drawn over either screen whenever s.offer or s.finished is
 * non-null, so both can appear during a trip. User actions write back into the same DriverState
 * (tab, online, finished), or, for accept and reject, run inside s.go, and the next composition
 * reads the new values.
 */
package py.com.voltrider.conductor

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Home
import androidx.compose.material.icons.outlined.BarChart
import androidx.compose.material.icons.outlined.ChatBubbleOutline
import androidx.compose.material.icons.outlined.Person
import androidx.compose.material3.Scaffold
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import py.com.voltrider.shared.NavItem
import py.com.voltrider.shared.VoltBottomBar
import py.com.voltrider.shared.VoltColors

/**
 * Every branch reads s directly, so the trip screen, the tabs and both overlays share the one
 * DriverState passed in, and nothing here keeps its own state.
 */
@Composable
fun Main(s: DriverState) {
    // Order matters: a tab's position is the index that s.tab stores and the when below switches
    // on.
    val tabs = listOf(
        NavItem("Inicio",   Icons.Filled.Home),
        NavItem("Ganancias",Icons.Outlined.BarChart),
        NavItem("Mensajes", Icons.Outlined.ChatBubbleOutline),
        NavItem("Cuenta",   Icons.Outlined.Person),
    )

    // The offer and finished overlays come after the main content in this Box, so they draw on top
    // of it, trip screen included.
    Box(Modifier.fillMaxSize().background(VoltColors.bg)) {

        // Read s.active once into a local so the null check smart-casts and TripScreen gets the
        // same value that was checked.
        val a = s.active
        if (a != null) {
            // Durante un viaje no mostramos el bottom nav.
            TripScreen(s, a)
        } else {
            // Only the bottom padding from pad is applied to the tab content, so the bar never
            // covers a tab, while any top padding the Scaffold reports is ignored.
            Scaffold(
                containerColor = VoltColors.bg,
                bottomBar = {
                    VoltBottomBar(
                        items = tabs,
                        selected = s.tab,
                        onSelect = { s.tab = it },
                        onCenter = {
                            // Alterna el estado en línea y vuelve a Inicio.
                            s.tab = 0
                            s.online = !s.online
                        },
                    )
                },
            ) { pad ->
                Box(Modifier.fillMaxSize().padding(bottom = pad.calculateBottomPadding())) {
                    // Indices follow the order of tabs; any value other than 0, 1 or 2, including
                    // out-of-range ones, shows AccountTab.
                    when (s.tab) {
                        0 -> HomeTab(s)
                        1 -> EarningsTab(s)
                        // MessagesTab takes no state, unlike the other three tabs.
                        2 -> MessagesTab()
                        else -> AccountTab(s)
                    }
                }
            }
        }

        // Overlay de oferta
        s.offer?.let { o ->
            OfferOverlay(
                s = s,
                o = o,
                onAccept = { s.go { s.accept() } },
                onReject = { s.go { s.reject() } },
            )
        }

        // Overlay de viaje finalizado
        s.finished?.let { r ->
            FinishedOverlay(r, onDone = { s.finished = null })
        }
    }
}
