/*
 * Runs the logged-in app against a VoltServer and books rides through a second RemoteBackend
 * acting as passenger, to check timing rules: polling rate, offer countdown, no offers during a
 * trip, and how many ticks the marker takes. The server keeps a ping counter per driver, and tests
 * read it around tick() windows. Each test gets its own server, stopped after the test.
 */
package py.com.voltrider.conductor

import androidx.compose.ui.test.isToggleable
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import py.com.voltrider.shared.PLACES
import py.com.voltrider.shared.RemoteBackend
import py.com.voltrider.shared.Ride
import py.com.voltrider.stub.VoltServer

/** DriverState's loop rules, seen from the app against the server stand-in. */
@RunWith(RobolectricTestRunner::class)
class DriverRulesTest {
    @get:Rule val compose = createEmptyComposeRule()
    private val server = VoltServer()
    /**
     * The server-side record of the logged-in driver; its pings count how often the app polled.
     */
    private val driver = server.drivers.first { it.code == "CD-1024" }

    @After fun stop() = server.stop()

    private fun onlineDriver() {
        // logged = true skips the login screen.
        launchApp(server.url, logged = true)
        compose.waitText("DESCONECTADO")
        compose.onNode(isToggleable()).performClick()
        compose.waitText("Buscando pasajeros")
    }

    /**
     * Books a cash moto ride from PLACES[0] to PLACES[10] with an empty route list; runBlocking
     * because the backend calls suspend.
     */
    private fun request(): Ride = runBlocking {
        val b = RemoteBackend(server.url)
        b.createRide(b.passenger("Laura Gómez", "0971222333"), "moto", PLACES[0], PLACES[10], emptyList(), "efectivo")
    }

    private fun acceptOffer() {
        compose.waitText("NUEVA SOLICITUD")
        compose.onNodeWithText("ACEPTAR", substring = true).performClick()
        compose.waitText("LLEGUÉ AL PUNTO")
    }

    @Test fun pollsEveryOtherSecondWhenIdleAndEverySecondOnATrip() {
        onlineDriver()
        var from = driver.pings
        compose.tick(10)
        // Polling every other second gives 5 pings in 10 ticks; 4..6 allows for where the window
        // falls against the poll clock.
        assertTrue("${driver.pings - from}", driver.pings - from in 4..6)
        request(); acceptOffer()
        from = driver.pings
        compose.tick(10)
        // On a trip the app polls every second, so 10 ticks give about 10 pings.
        assertTrue("${driver.pings - from}", driver.pings - from in 9..11)
    }

    @Test fun countdownStartsAtTheServersExpiryAndNoOfferShowsDuringATrip() {
        onlineDriver()
        request()
        compose.waitText("NUEVA SOLICITUD")
        // 20, or 19 if a tick passed before the card was read.
        assertTrue(compose.textsAround("NUEVA SOLICITUD").any { it == "20" || it == "19" })
        compose.onNodeWithText("ACEPTAR", substring = true).performClick()
        compose.waitText("LLEGUÉ AL PUNTO")
        // A second ride requested during the trip must not show up as an offer.
        request()
        compose.tick(4)
        assertFalse(compose.has("NUEVA SOLICITUD"))
    }

    @Test fun markerTakesTwentyTicksToThePickupAndSixPerKmOnTheRoute() {
        onlineDriver()
        val ride = request()
        acceptOffer()
        // 18 ticks leave the marker short of the pickup, and 3 more pass the 20th tick, where it
        // arrives.
        compose.tick(18)
        assertFalse(compose.has("Llegaste ✔"))
        compose.tick(3)
        assertTrue(compose.has("Llegaste ✔"))
        compose.onNodeWithText("LLEGUÉ AL PUNTO").performClick(); compose.waitText("INICIAR VIAJE")
        compose.onNodeWithText("INICIAR VIAJE").performClick(); compose.waitText("FINALIZAR VIAJE")
        // Trip ticks are km × 6, clamped to 30..60; e.g. 7.5 km gives 45, so 42 ticks fall short
        // and 46 have arrived.
        val steps = (ride.km * 6).coerceIn(30.0, 60.0).toInt()
        compose.tick(steps - 3)
        assertFalse(compose.has("Llegaste ✔"))
        compose.tick(4)
        assertTrue(compose.has("Llegaste ✔"))
    }
}
