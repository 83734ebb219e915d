/*
 * Checks the shared helpers without Robolectric: how Http turns a failed response into an
 * ApiException, the defaults that toRide and the driver parsing fill in for missing JSON fields,
 * and GeoMath's distance, interpolation and fallback-path rules. The error test runs two servers
 * in turn, a VoltServer that answers with a JSON message and a bare HttpServer that sends only a
 * status, and each is stopped in finally.
 */
package py.com.voltrider.shared

import com.sun.net.httpserver.HttpServer
import java.net.InetAddress
import java.net.InetSocketAddress
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Assert.fail
import org.junit.Test
import py.com.voltrider.stub.VoltServer

class SharedRulesTest {
    private val a = Geo(-25.3420, -57.5065)
    private val b = Geo(-25.2873, -57.5805)

    @Test fun httpErrorsCarryTheServerMessageOrTheCode() {
        val server = VoltServer()
        try {
            // The login code matches no driver, so the server answers 404 with a message body;
            // fail() is reached only if no exception was thrown.
            Http.post("${server.url}/api/drivers/login", JSONObject().put("code", "nadie")); fail()
        } catch (e: ApiException) {
            assertEquals(404, e.code); assertEquals("Código de conductor desconocido", e.message)
        } finally { server.stop() }
        val bare = HttpServer.create(InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0)
        // Length -1 sends headers with no body, so the exception has no server message and falls
        // back to "Error 503".
        bare.createContext("/") { it.sendResponseHeaders(503, -1); it.close() }
        bare.start()
        try {
            Http.get("http://127.0.0.1:${bare.address.port}/x"); fail()
        } catch (e: ApiException) {
            assertEquals(503, e.code); assertEquals("Error 503", e.message)
        } finally { bare.stop(0) }
    }

    @Test fun toRideAndToDriverFillTheirDefaults() {
        val place = """{"lat": -25.3, "lng": -57.5}"""
        val r = JSONObject("""{"id": 7, "origin": $place, "dest": $place, "eta_min": 4, "rating": null}""").toRide()
        assertEquals("moto", r.type); assertEquals("efectivo", r.paymentMethod)
        // Without a breakdown, all three fare parts are zero.
        assertEquals(0, r.base + r.distancePart + r.timePart)
        assertEquals(4, r.etaMin)
        assertNull(r.expiresIn); assertNull(r.pickupKm); assertNull(r.rating); assertNull(r.driver)
        assertTrue(r.route.isEmpty())
        val offer = JSONObject("""{"id": 8, "origin": $place, "dest": $place, "expires_in": 12, "pickup_km": 1.5,
            "route": [[-25.3, -57.5], "x", [-25.2, -57.4]], "driver": {"id": 3}}""").toRide()
        assertEquals(12, offer.expiresIn); assertEquals(1.5, offer.pickupKm!!, 0.0); assertNull(offer.etaMin)
        // The "x" entry is not a coordinate pair, so it is dropped and only the two valid points
        // stay.
        assertEquals(listOf(Geo(-25.3, -57.5), Geo(-25.2, -57.4)), offer.route)
        val d = offer.driver!!
        // A driver given only an id gets moto and a 4.9 rating, with phone, model and plate null.
        assertEquals(listOf<Any?>(3, "moto", 4.9, null, null, null), listOf(d.id, d.vehicleType, d.rating, d.phone, d.model, d.plate))
    }

    @Test fun geoMathDistancesAndPaths() {
        // One degree of latitude on a sphere of radius 6371 km is about 111.19 km.
        assertEquals(111.19, GeoMath.km(Geo(0.0, 0.0), Geo(1.0, 0.0)), 0.01)
        assertEquals(0.0, GeoMath.km(a, a), 0.0)
        val line = listOf(Geo(0.0, 0.0), Geo(0.0, 1.0), Geo(0.0, 3.0))
        // The line is 3 degrees long, so halfway is 1.5 degrees in, inside the second leg; the
        // heading along the longitude gives a bearing of 90.
        assertEquals(Geo(0.0, 1.5), GeoMath.along(line, 0.5).first)
        assertEquals(90.0, GeoMath.along(line, 0.5).second, 1e-9)
        // Fractions outside 0..1 clamp to the ends of the line.
        assertEquals(line.first(), GeoMath.along(line, -1.0).first)
        assertEquals(line.last(), GeoMath.along(line, 2.0).first)
        val five = (0..4).map { Geo(0.0, it.toDouble()) }
        // The vertex nearest (0.1, 2.1) is five[2], so the path still to go starts at the given
        // position and carries on from five[3].
        assertEquals(listOf(Geo(0.1, 2.1), five[3], five[4]), GeoMath.remaining(five, Geo(0.1, 2.1)))
        val p = GeoMath.fallbackPath(a, b)
        assertEquals(13, p.size)
        // Thirteen points with the corner (a.lat, b.lng) at index 6 mean the path runs along the
        // longitude first and then along the latitude.
        assertEquals(a, p.first()); assertEquals(b, p.last()); assertEquals(Geo(a.lat, b.lng), p[6])
        // The length of the path equals the two straight legs through that corner.
        assertEquals(GeoMath.km(a, Geo(a.lat, b.lng)) + GeoMath.km(Geo(a.lat, b.lng), b), GeoMath.pathKm(p), 1e-6)
    }
}
