/*
 * Checks the home, earnings, messages and account tabs and the real GPS path with the driver
 * already logged in, either in demo mode or against a VoltServer. Account and GPS tests relaunch
 * MainActivity so values written to preferences are read back on the next start. GPS fixes go
 * through Robolectric's LocationManager shadow with the system clock moved forward, and the
 * driver's marker is read from the map's sources.
 */
package py.com.voltrider.conductor

import android.Manifest
import android.app.Application
import android.content.Context
import android.location.Location
import android.location.LocationManager
import android.os.SystemClock
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.state.ToggleableState
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.assert
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.isToggleable
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performTextReplacement
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import java.time.Duration
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowSystemClock
import py.com.voltrider.stub.VoltServer

/** Jobs 4 and 9 to 12: the tabs and the real GPS, from MainActivity. */
@RunWith(RobolectricTestRunner::class)
class TabsTest {
    @get:Rule val compose = createEmptyComposeRule()

    /**
     * With no server the default closed port of launchApp gives demo mode; otherwise the given URL
     * is stored.
     */
    private fun loggedIn(server: String? = null): ActivityScenario<MainActivity> {
        val app = if (server == null) launchApp(logged = true) else launchApp(server, logged = true)
        compose.waitText("DESCONECTADO")
        return app
    }

    /**
     * The scroll is tried first and its failure ignored, since nodes outside a scrolling container
     * cannot be scrolled to.
     */
    private fun click(text: String) = compose.onNodeWithText(text).apply { runCatching { performScrollTo() } }.performClick()
    /**
     * Clickable nodes with no text, switches left out, in tree order; on home the first opens the
     * account and the second the notices.
     */
    private val iconButtons get() = compose.onAllNodes(hasClickAction() and SemanticsMatcher("no text") { SemanticsProperties.Text !in it.config } and !isToggleable())

    @Test fun homeShowsStatusMapSummaryAndTilesAndTheTopBarNavigates() {
        val app = loggedIn()
        compose.waitText("12 viajes · neto después de comisión")
        for (t in listOf("DF", "Estado", "SAN LORENZO, PY", "Modo demo", "GANANCIAS HOY", "RESUMEN", "Viajes", "4,92", "96%", "ZONA DE SERVICIO"))
            assertTrue(t, compose.has(t))
        compose.tick()
        val map = app.maps().single()
        assertEquals(7, map.points("veh").size)          // the driver and six nearby vehicles
        // The single pin sits on the first vehicle point, the driver's own.
        assertEquals(map.points("veh").first(), map.points("pins").single())
        iconButtons[0].performClick()
        compose.waitText("Mi cuenta")
        click("Inicio")
        compose.waitText("Estado")
        iconButtons[1].performClick()
        compose.waitText("Avisos de VOLT RIDER")
    }

    @Test fun earningsShowTodaysTotalsAndRecentTrips() {
        loggedIn()
        click("Ganancias")
        compose.waitText("12 viajes completados hoy.")
        compose.onNodeWithText("TX-10112 · 18:42 · Efectivo").assertExists()
        compose.onNodeWithText("Campus UNA, San Lorenzo").assertExists()
        assertFalse(compose.has("Todavía no completaste viajes hoy."))
    }

    /**
     * A fresh server has no trips today, so earnings must show the empty message.
     */
    @Test fun earningsSayWhenTheDayHasNoTrips() {
        val server = VoltServer()
        try {
            loggedIn(server.url)
            click("Ganancias")
            compose.waitText("0 viajes completados hoy.")
            compose.onNodeWithText("Todavía no completaste viajes hoy.").assertExists()
        } finally { server.stop() }
    }

    @Test fun messagesListTheNotices() {
        loggedIn()
        click("Mensajes")
        compose.waitText("Avisos de VOLT RIDER")
        for (t in listOf("Promociones", "Soporte", "Liquidaciones", "Bono hora pico: 3 viajes más y ganás ₲ 50.000 extra."))
            compose.onNodeWithText(t).assertExists()
    }

    @Test fun accountShowsTheDriverKeepsSimGpsReconnectsAndLogsOut() {
        // use closes the scenario, so the next launch starts fresh from the stored preferences.
        loggedIn().use {
            click("Cuenta")
            compose.waitText("Diego Fernández")
            for (t in listOf("#CD-1024 · 0981123456", "Kenton GTR 150 · Negro", "ABC 123", "Moto · Kenton GTR 150 ABC 123"))
                compose.onNodeWithText(t).assertExists()
            // The account screen's only switch is the simulated GPS one; turning it off must write
            // simgps as false.
            compose.onNode(isToggleable()).performScrollTo().performClick()
            compose.waitForIdle()
            // The default of true makes the check fail unless false was actually written.
            assertFalse(prefs().getBoolean("simgps", true))
        }
        val server = VoltServer()
        try {
            ActivityScenario.launch(MainActivity::class.java)
            compose.waitText("DESCONECTADO")
            click("Cuenta")
            // After the relaunch the switch must read Off from preferences.
            compose.onNode(isToggleable()).performScrollTo().assert(SemanticsMatcher.expectValue(SemanticsProperties.ToggleableState, ToggleableState.Off))
            // The URL is typed with a trailing slash, and the stored preference must keep it as
            // typed.
            compose.onNodeWithText("Servidor VOLT RIDER").performScrollTo().performTextReplacement(server.url + "/")
            click("GUARDAR Y RECONECTAR")
            compose.waitText("En vivo · servidor")
            // After reconnecting, the account shows the server's driver in place of the demo one.
            compose.waitText("Martín Rojas")
            compose.onNodeWithText("Auto", substring = true).assertDoesNotExist()
            compose.onNodeWithText("Moto · Honda CB 190 XBA 024").assertExists()
            assertEquals(server.url + "/", prefs().getString("server", null))
            click("Cerrar sesión")
            compose.waitText("App Conductor")
            // The default of true means this passes only if logging out wrote false.
            assertFalse(prefs().getBoolean("logged", true))
        } finally { server.stop() }
    }

    @Test fun realGpsAsksPermissionAndMovesTheMarkerOnlyInsideTheServiceArea() {
        // Turning simulated GPS off before launch makes the app use real location and ask for
        // permission.
        prefs().edit().putBoolean("simgps", false).commit()
        loggedIn().use { app ->
            app.onActivity { assertTrue(shadowOf(it).lastRequestedPermission.requestedPermissions.contains(Manifest.permission.ACCESS_FINE_LOCATION)) }
        }
        val ctx = ApplicationProvider.getApplicationContext<Application>()
        // Permission is granted only after the first launch asked for it; the second launch then
        // receives fixes.
        shadowOf(ctx).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION)
        val app = ActivityScenario.launch(MainActivity::class.java)
        compose.waitText("DESCONECTADO")
        val lm = ctx.getSystemService(Context.LOCATION_SERVICE) as LocationManager
        // Moves the clock 3 s before each fix so every location is newer than the last, then gives
        // the loop 2 ticks to take it.
        fun fix(lat: Double, lng: Double) {
            ShadowSystemClock.advanceBy(Duration.ofSeconds(3))
            shadowOf(lm).simulateLocation(Location(LocationManager.GPS_PROVIDER).apply { latitude = lat; longitude = lng; time = System.currentTimeMillis(); elapsedRealtimeNanos = SystemClock.elapsedRealtimeNanos() })
            compose.tick(2)
        }
        fix(-25.2905, -57.6100)       // Asunción, inside the area
        compose.waitText("ASUNCIÓN, PY")
        // One tick, then the first vehicle point, which is the driver.
        val driver = { compose.tick(); app.maps().single().points("veh").first() }
        assertEquals(-25.2905, driver().first, 1e-6)
        fix(-24.0, -56.0)             // outside: ignored
        // The fix outside the area must leave the marker where it was.
        assertEquals(-25.2905, driver().first, 1e-6)
        // The leading space picks out the header label, which must still name the last accepted
        // area.
        compose.onNodeWithText(" ASUNCIÓN, PY").assertExists()
        fix(-25.3400, -57.5000)       // San Lorenzo
        compose.waitText("SAN LORENZO, PY")
    }
}
