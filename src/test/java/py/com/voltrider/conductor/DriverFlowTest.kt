/*
 * Drives MainActivity through the driver's day: logging in, going online, getting an offer,
 * rejecting or accepting it, working the trip to its end, and leaving the app for the phone's
 * dialer, messages and maps. Each test starts with login(), which must come before
 * goOnlineAndWaitForOffer(), on a fresh launch whose server preference is a closed loopback port.
 * Time moves only through tick(), so offer expiry and marker movement happen at known points. Trip
 * and map checks read MapLibre sources from the same ActivityScenario that login() returns.
 */
package py.com.voltrider.conductor

import android.content.Context
import android.content.Intent
import android.os.Vibrator
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.isToggleable
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onChildren
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.onParent
import androidx.compose.ui.test.performClick
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** Jobs 2, 3 and 5 to 8 in demo mode (OfflineBackend), from MainActivity. */
@RunWith(RobolectricTestRunner::class)
class DriverFlowTest {
    /**
     * Empty rule because each test launches the activity itself through ActivityScenario, not
     * through the rule.
     */
    @get:Rule val compose = createEmptyComposeRule()

    /**
     * Taps INGRESAR on the login screen as it opens, with no text typed, and returns once home
     * shows the offline status; the scenario is returned so callers can close it, read its maps or
     * read the intents it started.
     */
    private fun login(): ActivityScenario<MainActivity> {
        val app = launchApp()
        compose.waitText("INGRESAR")
        compose.onNodeWithText("INGRESAR").performClick()
        compose.waitText("DESCONECTADO")
        return app
    }

    /**
     * The online switch is the only toggleable node on home; the offer then comes from the backend
     * with no further input.
     */
    private fun goOnlineAndWaitForOffer() {
        compose.onNode(isToggleable()).performClick()
        compose.waitText("NUEVA SOLICITUD")
    }

    /**
     * Substring match, so buttons whose text holds more than the given words still match.
     */
    private fun click(text: String) = compose.onNodeWithText(text, substring = true).performClick()

    /**
     * The first launch goes through launchApp with logged false; after it closes, the stored flag
     * and driver code must survive into a second launch.
     */
    @Test fun loginIsSavedForTheNextStart() {
        login().close()
        assertTrue(prefs().getBoolean("logged", false))
        assertEquals("CD-1024", prefs().getString("code", null))
        // Launched directly rather than through launchApp, so the preferences written by the login
        // stay as they are and the login screen must be skipped.
        ActivityScenario.launch(MainActivity::class.java)
        compose.waitText("DESCONECTADO")
        assertFalse(compose.has("INGRESAR"))
        compose.onNodeWithText("DF").assertExists()
    }

    @Test fun switchAndCentreButtonToggleOnline() {
        login()
        compose.onNode(isToggleable()).performClick()
        compose.waitText("Buscando pasajeros")
        compose.onNodeWithText("CONECTADO").assertExists()
        compose.onNodeWithText("Ganancias").performClick()
        compose.waitText("Tu resumen de hoy")
        // The third child of the bottom bar row that holds "Inicio" is the centre button; tapping
        // it while online must turn the driver offline.
        compose.onNodeWithText("Inicio").onParent().onChildren()[2].performClick()
        compose.waitText("DESCONECTADO")
        assertFalse(compose.has("Buscando pasajeros"))
    }

    @Test fun offerShowsItsDataVibratesExpiresAndIsNotShownAgain() {
        login()
        goOnlineAndWaitForOffer()
        // All texts of the merged offer card, so the checks below need no exact node layout.
        val offer = compose.textsAround("NUEVA SOLICITUD")
        assertTrue(offer.toString(), offer.containsAll(listOf(" MOTO", " AUTO", "RETIRO", "Punto de retiro cercano", "DESTINO")))
        assertTrue(offer.any { it.matches(Regex("\\S.* · ★ 4.9 · a \\d+,\\d km")) })
        assertTrue(offer.any { it.matches(Regex("₲ [\\d.]+")) })
        assertTrue(offer.any { it.matches(Regex("(Efectivo|Transferencia) · \\d+,\\d km · \\d+ min")) })
        // The countdown number, which starts between 20 and 25.
        assertTrue(offer.any { it.toIntOrNull() in 20..25 })
        val vibrator = ApplicationProvider.getApplicationContext<Context>().getSystemService(Vibrator::class.java)
        // Android vibration patterns alternate off and on times: no delay, 300 ms on, 150 ms off,
        // 300 ms on.
        assertEquals(listOf(0L, 300L, 150L, 300L), shadowOf(vibrator).pattern?.toList())
        // After 25 ticks the countdown has run out; 3 more ticks show the same offer does not come
        // back.
        compose.tick(25)
        assertFalse(compose.has("NUEVA SOLICITUD"))
        compose.tick(3)
        assertFalse(compose.has("NUEVA SOLICITUD"))
    }

    @Test fun rejectClosesTheOfferAndAcceptOpensTheTrip() {
        login()
        goOnlineAndWaitForOffer()
        click("RECHAZAR")
        compose.waitUntil(5_000) { !compose.has("NUEVA SOLICITUD") }
        // After a rejection, 12 ticks pass before the next offer is awaited.
        compose.tick(12)
        compose.waitText("NUEVA SOLICITUD")
        click("ACEPTAR")
        compose.waitText("EN CAMINO AL PASAJERO")
        compose.onNodeWithText("LLEGUÉ AL PUNTO").assertExists()
        assertFalse(compose.has("NUEVA SOLICITUD"))
    }

    @Test fun tripAdvancesWithTheMarkerAlongThePathThenFinishes() {
        val app = login()
        goOnlineAndWaitForOffer()
        // The fare is read before accepting, so the end-of-trip summary can be checked against the
        // same text.
        val price = compose.textsAround("NUEVA SOLICITUD").single { it.startsWith("₲ ") }
        click("ACEPTAR")
        compose.waitText("LLEGUÉ AL PUNTO")
        // One tick lets the map load its style and sources before they are read.
        compose.tick()
        val map = app.maps().single()
        val approach = map.points("approach")
        assertTrue(approach.size >= 2)
        val start = map.points("veh").single()
        compose.tick(3)
        val moved = map.points("veh").single()
        assertNotEquals(start, moved)
        // The approach line may lose points behind the marker as it advances but never gains any.
        assertTrue(map.points("approach").size <= approach.size)
        click("LLEGUÉ AL PUNTO"); compose.waitText("ESPERANDO AL PASAJERO")
        click("INICIAR VIAJE"); compose.waitText("EN VIAJE")
        val route = map.points("route")
        assertTrue(route.size >= 2)
        compose.tick(2)
        val onRoute = map.points("veh").single()
        compose.tick(2)
        assertNotEquals(onRoute, map.points("veh").single())
        click("FINALIZAR VIAJE")
        compose.waitText("Viaje finalizado")
        assertTrue(compose.has(price))
        compose.onNodeWithText("Tu ganancia neta (85%)").assertExists()
        compose.onNodeWithText("Comisión VOLT (15%)").assertExists()
        click("LISTO")
        compose.waitUntil(5_000) { !compose.has("Viaje finalizado") }
        // The demo day starts at 12 trips, so one finished trip makes 13.
        compose.waitText("13 viajes")
    }

    @Test fun callMessageAndNavigationStartThePhoneApps() {
        val app = login()
        goOnlineAndWaitForOffer()
        click("ACEPTAR")
        compose.waitText("DIBUJAR RUTA AL PASAJERO")
        // Takes the next intent started from the activity; each call uses one, and the !! fails
        // the test if none was started.
        fun started(): Intent { var i: Intent? = null; app.onActivity { i = shadowOf(it).nextStartedActivity }; return i!! }
        click("DIBUJAR RUTA AL PASAJERO")
        started().let { assertEquals(Intent.ACTION_VIEW, it.action); assertEquals("geo", it.data!!.scheme) }
        click("Llamar al pasajero")
        assertEquals(Intent.ACTION_DIAL, started().action)
        // The trip panel's round call and message buttons carry icons only.
        val iconButtons = compose.onAllNodes(hasClickAction() and SemanticsMatcher("no text") { SemanticsProperties.Text !in it.config })
        // Text-less clickables come in tree order: the round call button first, then the message
        // button.
        iconButtons[0].performClick()
        assertEquals("tel", started().data!!.scheme)
        iconButtons[1].performClick()
        started().let { assertEquals(Intent.ACTION_SENDTO, it.action); assertEquals("smsto", it.data!!.scheme) }
    }
}
