/*
 * Runs the app in server mode from a fresh login against VoltServer, while a second RemoteBackend
 * plays the passenger who books the ride. After each tap on the trip buttons it checks the ride's
 * status on the server, then checks that earnings and the home summary count the trip. The server
 * is stopped after the test.
 */
package py.com.voltrider.conductor

import androidx.compose.ui.test.isToggleable
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextReplacement
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import py.com.voltrider.shared.PLACES
import py.com.voltrider.shared.RemoteBackend
import py.com.voltrider.stub.VoltServer

/** Job 13 from MainActivity: RemoteBackend against the server stand-in. */
@RunWith(RobolectricTestRunner::class)
class ServerModeTest {
    @get:Rule val compose = createEmptyComposeRule()
    private val server = VoltServer()

    @After fun stop() = server.stop()

    @Test fun driverWorksATripRequestedThroughTheServer() {
        // logged is left false, so the app opens on the login screen.
        launchApp(server.url)
        compose.waitText("En vivo · servidor")
        // An unknown driver code must fail with the server's own message before the known code is
        // tried.
        compose.onNodeWithText("Código de conductor o celular").performTextReplacement("CD-9999")
        compose.onNodeWithText("INGRESAR").performClick()
        compose.waitText("No se pudo ingresar: Código de conductor desconocido")
        compose.onNodeWithText("Código de conductor o celular").performTextReplacement("CD-1024")
        compose.onNodeWithText("INGRESAR").performClick()
        compose.waitText("DESCONECTADO")
        compose.onNode(isToggleable()).performClick()
        // A few ticks online before the ride exists, so the driver loop is polling when it is
        // created.
        compose.tick(3)

        val passengerApp = RemoteBackend(server.url)
        val ride = runBlocking {
            val pax = passengerApp.passenger("Laura Gómez", "0971222333")
            val q = passengerApp.quote(PLACES[0], PLACES[10])
            // The quoted route is passed with the ride, unlike the empty list used in
            // DriverRulesTest.
            passengerApp.createRide(pax, "moto", PLACES[0], PLACES[10], q.route, "transferencia")
        }
        compose.tick(2)
        compose.waitText("NUEVA SOLICITUD")
        compose.onNodeWithText("Laura Gómez", substring = true).assertExists()
        compose.onNodeWithText("ACEPTAR", substring = true).performClick()
        compose.waitText("LLEGUÉ AL PUNTO")
        // Accepting in the app must be recorded on the server before the next step.
        assertEquals("accepted", server.rides.getValue(ride.id).status)
        // Each pass taps whichever trip button is shown, waits for the next label and checks the
        // server status; e.g. the first pass taps LLEGUÉ AL PUNTO, waits for INICIAR VIAJE and
        // expects arrived.
        for ((status, next) in listOf("arrived" to "INICIAR VIAJE", "in_progress" to "FINALIZAR VIAJE", "completed" to "Viaje finalizado")) {
            compose.onNodeWithText("LLEGUÉ AL PUNTO|INICIAR VIAJE|FINALIZAR VIAJE".split('|').first { compose.has(it) }).performClick()
            compose.waitText(next)
            assertEquals(status, server.rides.getValue(ride.id).status)
        }
        compose.onNodeWithText("LISTO").performClick()
        // A fresh server starts the day with no trips, so this one makes 1.
        compose.waitText("1 viajes · neto")
        compose.onNodeWithText("Ganancias").performClick()
        // The earnings list shows the ride code followed by " · ".
        compose.waitText("${ride.code} · ")
        compose.onNodeWithText(PLACES[10].name).assertExists()
        compose.onNodeWithText("1 viajes completados hoy.").assertExists()
    }
}
