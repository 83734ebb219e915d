/*
 * Exercises the shared Backend calls against both backends: RemoteBackend talks over HTTP to a
 * VoltServer started on a loopback port and always stopped in finally, while OfflineBackend is
 * driven by moving Robolectric's system clock forward. The remote test takes one ride through
 * quote, passenger, creation, driver ping, reject, rating, cancellation and history in that order,
 * because each step reads the server state the one before it left. The offline tests check the
 * ride timeline, the fare rounding and floors, the quote's two options and the local place search.
 */
package py.com.voltrider.shared

import java.time.Duration
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowSystemClock
import py.com.voltrider.stub.VoltServer

/** Job 14 and the passenger calls of job 13: the shared Backend calls, both backends. */
@RunWith(RobolectricTestRunner::class)
@Config(instrumentedPackages = ["py.com.voltrider.shared"])   // OfflineBackend's clock follows Robolectric's
class BackendsTest {
    private val from = PLACES[0]
    private val to = PLACES[10]

    @Test fun remoteCallsAgainstTheServer() = runBlocking {
        val server = VoltServer()
        try {
            val b = RemoteBackend(server.url)
            val q = b.quote(from, to)
            assertTrue(q.km > 1 && q.min >= 3 && q.route.size >= 2)
            assertEquals(listOf("moto", "auto"), q.options.map { it.type })
            val pax = b.passenger("Laura Gómez", "0971222333")
            val ride = b.createRide(pax, "auto", from, to, q.route, "tarjeta")
            assertEquals("searching", ride.status)
            assertEquals(q.option("auto")!!.price, ride.price)
            assertEquals("Laura Gómez", b.ride(ride.id).passengerName)
            val me = b.driverLogin("CD-2048")
            // A ride that is still searching is offered to an online driver of the same type who
            // has no active ride; CD-2048 drives an auto, so its offer is the ride just created.
            assertEquals(ride.id, b.ping(me.id, true, from.geo).offer?.id)
            // Only entries marked real are kept, so any other cars in the nearby list do not
            // count; this driver is the only one online within range.
            assertEquals(listOf(me.id), b.nearby(from.geo).filter { it.real }.map { it.id })
            b.reject(ride.id, me.id)
            // The reject puts the driver in the ride's refused set, so the same ping now finds no
            // offer.
            assertNull(b.ping(me.id, true, from.geo).offer)
            b.rate(ride.id, 4, "efectivo")
            assertEquals(4, b.ride(ride.id).rating)
            assertEquals("efectivo", b.ride(ride.id).paymentMethod)
            b.cancel(ride.id)
            assertEquals("cancelled", b.ride(ride.id).status)
            val h = b.history(pax).single()
            assertEquals(listOf(ride.code, "cancelled", "auto", from.name, to.name), listOf(h.code, h.status, h.type, h.origin, h.dest))
            // The ride was cancelled before any driver accepted it, so its history entry names no
            // driver.
            assertNull(h.driver)
        } finally { server.stop() }
    }

    @Test fun offlineRideFollowsItsTimelineAndCancelStopsIt() = runBlocking {
        val b = OfflineBackend()
        val route = GeoMath.fallbackPath(from.geo, to.geo)
        val r = b.createRide(1, "moto", from, to, route, "efectivo")
        // Each call moves the clock that OfflineBackend reads, so the status checked next is the
        // one due at that moment.
        fun after(s: Long) = ShadowSystemClock.advanceBy(Duration.ofSeconds(s))
        assertEquals("searching", b.ride(r.id).status)
        after(6)
        val accepted = b.ride(r.id)
        assertEquals("accepted", accepted.status)
        assertEquals("Diego Fernández", accepted.driver?.name)
        // The time adds up from creation: accepted by 6 s, arrived by 24 s, in progress by 29 s
        // and completed by 90 s.
        after(18); assertEquals("arrived", b.ride(r.id).status)
        after(5); assertEquals("in_progress", b.ride(r.id).status)
        after(61); assertEquals("completed", b.ride(r.id).status)
        // Once the ride is completed, the driver is placed exactly at the destination.
        assertEquals(to.geo, b.ride(r.id).driverPos)

        val other = b.createRide(1, "auto", to, from, route.reversed(), "efectivo")
        b.cancel(other.id)
        after(30)
        // A ride that is cancelled at once stays cancelled after 30 s and does not follow the
        // timeline.
        assertEquals("cancelled", b.ride(other.id).status)
        // History lists the newer ride first.
        assertEquals(listOf(other.code, r.code), b.history(1).map { it.code })
    }

    @Test fun offlinePriceRoundsTo500AndKeepsItsFloors() {
        val b = OfflineBackend()
        assertEquals(8500, b.price("moto", 2.0, 5.0))       // 7950 rounds to 8000, under the floor
        // 16900 is no multiple of 500, so only the auto floor can produce it.
        assertEquals(16900, b.price("auto", 1.0, 3.0))
        assertEquals(9500, b.price("moto", 3.3, 7.0))       // 9680
        // 38000 is already a multiple of 500 and above the floor, so it passes through unchanged.
        assertEquals(38000, b.price("auto", 10.0, 24.0))
    }

    @Test fun offlineQuoteOffersBothTypes() = runBlocking {
        val q = OfflineBackend().quote(from, to)
        assertTrue(q.route.size >= 2)
        assertEquals(listOf("moto", "auto"), q.options.map { it.type })
        assertTrue(q.option("moto")!!.price < q.option("auto")!!.price)
    }

    @Test fun searchPlacesFindsLocalPlacesByNameAndArea() = runBlocking {
        assertEquals(listOf("Shopping del Sol", "Shopping Mariscal"), Volt.searchPlaces("Sh").map { it.name })
        // The outside search may add places where it can be reached; the local ones come first.
        val sl = Volt.searchPlaces("san lorenzo")
        // take(6) ignores anything the outside search adds after the local results, so this only
        // passes when PLACES holds exactly six San Lorenzo places.
        assertEquals(PLACES.filter { it.area == "San Lorenzo" }, sl.take(6))
    }
}
