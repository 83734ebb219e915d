/*
 * Implements Backend against a remote JSON API, mapping each operation to a GET or POST under base
 * plus "/api" and turning the responses into the app's model types. Each request builds its URL
 * with u and runs the blocking Http call on Dispatchers.IO. Most responses are parsed as a JSON
 * object through getJ or postJ, while history parses a top-level array itself. Ride, driver and
 * route parsing go through the toRide, toDriver and geoList extensions. Beyond base, the class
 * holds no state, so calls need no particular order.
 */
package py.com.voltrider.shared

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import org.json.JSONArray
import org.json.JSONObject

/** Backend contra la API remota servida en `base`. */
class RemoteBackend(private val base: String) : Backend {
    override val online = true
    private fun u(p: String) = "${base.trimEnd('/')}/api$p"
    /**
     * The JSONObject constructor throws JSONException when the body is not a JSON object, so
     * malformed responses fail here rather than later.
     */
    private suspend fun getJ(p: String) = withContext(Dispatchers.IO) { JSONObject(Http.get(u(p))) }
    private suspend fun postJ(p: String, b: JSONObject = JSONObject()) =
        withContext(Dispatchers.IO) { JSONObject(Http.post(u(p), b)) }

    private fun place(p: Place) = JSONObject()
        .put("name", p.name).put("lat", p.lat).put("lng", p.lng)

    override suspend fun nearby(at: Geo): List<Veh> {
        val j = getJ("/nearby?lat=${at.lat}&lng=${at.lng}")
        // A missing "drivers" array throws, but each entry's optional fields fall back: bearing to
        // 0.0, real to false, type to an empty string.
        val a = j.getJSONArray("drivers")
        return (0 until a.length()).map { i ->
            val o = a.getJSONObject(i)
            Veh(o.getInt("id"), o.optString("type"), o.getDouble("lat"), o.getDouble("lng"),
                o.optDouble("bearing", 0.0), o.optBoolean("real"))
        }
    }

    override suspend fun quote(o: Place, d: Place): Quote {
        val j = postJ("/quote", JSONObject().put("origin", place(o)).put("dest", place(d)))
        val opts = j.getJSONArray("options")
        val route = j.getJSONArray("route")
        return Quote(
            route = route.geoList(),
            km = j.optDouble("distance_km"),
            min = j.optInt("duration_min"),
            options = (0 until opts.length()).map { i ->
                val x = opts.getJSONObject(i)
                QuoteOption(x.getString("type"), x.getInt("price"), x.optString("eta"), x.optInt("duration_min"))
            },
        )
    }

    override suspend fun passenger(name: String, phone: String): Int =
        postJ("/passengers", JSONObject().put("name", name).put("phone", phone)).getInt("id")

    override suspend fun createRide(
        passengerId: Int, type: String, o: Place, d: Place, route: List<Geo>,
        payment: String,
    ): Ride {
        // The route is sent as nested [lat, lng] pairs, so two points become [[lat1, lng1], [lat2,
        // lng2]].
        val ra = JSONArray(); route.forEach { ra.put(JSONArray().put(it.lat).put(it.lng)) }
        val b = JSONObject().put("passenger_id", passengerId).put("vehicle_type", type)
            .put("origin", place(o)).put("dest", place(d)).put("route", ra)
            .put("payment_method", payment)
        return postJ("/rides", b).toRide()
    }

    override suspend fun ride(id: Int) = getJ("/rides/$id").toRide()
    /**
     * The response body is discarded; only a failing Http call or a body that is not a JSON object
     * surfaces as an error.
     */
    override suspend fun cancel(id: Int) { postJ("/rides/$id/cancel") }
    override suspend fun rate(id: Int, rating: Int?, payment: String) {
        postJ("/rides/$id/rate", JSONObject().apply {
            // A null rating is left out, so the payment can be sent without a score.
            if (rating != null) put("rating", rating)
            put("payment_method", payment)
        })
    }

    override suspend fun history(passengerId: Int): List<HistoryItem> =
        withContext(Dispatchers.IO) {
            // This goes straight to Http.get instead of getJ because the endpoint returns a
            // top-level array, which JSONObject would reject.
            val a = JSONArray(Http.get(u("/passengers/$passengerId/rides")))
            (0 until a.length()).map { i ->
                val x = a.getJSONObject(i)
                HistoryItem(x.optString("code"), x.optString("status"), x.optString("vehicle_type"),
                    x.optString("origin"), x.optString("dest"), x.optInt("price"),
                    x.str("driver"), x.optString("date"))
            }
        }

    override suspend fun driverLogin(code: String) =
        postJ("/drivers/login", JSONObject().put("code", code)).toDriver()

    override suspend fun ping(driverId: Int, online: Boolean, at: Geo?): PingResult {
        val b = JSONObject().put("online", online)
        // Without a position, only the online flag is sent.
        if (at != null) b.put("lat", at.lat).put("lng", at.lng)
        val j = postJ("/drivers/$driverId/ping", b)
        return PingResult(
            offer = j.optJSONObject("offer")?.toRide(),
            active = j.optJSONObject("active")?.toRide(),
        )
    }

    override suspend fun accept(rideId: Int, driverId: Int) =
        postJ("/rides/$rideId/accept", JSONObject().put("driver_id", driverId)).toRide()

    override suspend fun reject(rideId: Int, driverId: Int) {
        postJ("/rides/$rideId/reject", JSONObject().put("driver_id", driverId))
    }

    override suspend fun setStatus(rideId: Int, status: String) =
        postJ("/rides/$rideId/status", JSONObject().put("status", status)).toRide()

    override suspend fun summary(driverId: Int): Summary {
        val j = getJ("/drivers/$driverId/summary")
        val h = j.getJSONArray("hours"); val r = j.getJSONArray("recent")
        return Summary(
            earnings = j.optInt("earnings_today"),
            gross = j.optInt("gross_today"),
            trips = j.optInt("trips_today"),
            rating = j.optDouble("rating"),
            acceptance = j.optInt("acceptance"),
            hours = (0 until h.length()).map { i -> h.getJSONObject(i).let { it.getInt("h") to it.getInt("v") } },
            recent = (0 until r.length()).map { i ->
                val x = r.getJSONObject(i)
                RecentTrip(x.optString("code"), x.optString("dest"), x.optInt("price"),
                    x.optString("time"), x.optString("method"))
            },
        )
    }
}
