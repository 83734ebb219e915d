/*
 * Simulates a ride backend in memory for offline use, serving both passenger and driver screens
 * from one map of SimRide entries keyed by ride id. Passenger rides from createRide are flagged
 * auto, and each ride() poll derives their status and driver position from the time elapsed since
 * creation and acceptance. Driver-side offers come from ping, are flagged non-auto, and change
 * only through accept, reject, cancel and setStatus. Completions passed through setStatus add to
 * fares, trips and recent, which summary merges with fixed hourly figures.
 */
package py.com.voltrider.shared

import kotlin.math.cos
import kotlin.math.roundToInt
import kotlin.math.sin
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

// Simulated backend for offline mode. Rides move through
// searching -> accepted -> arrived -> in_progress -> completed.
class OfflineBackend : Backend {
    override val online = false
    /**
     * nearby measures seconds from this construction time, so vehicle positions keep drifting
     * between calls.
     */
    private val t0 = now()
    private var nextId = 501
    private val rides = mutableMapOf<Int, SimRide>()
    /**
     * Starts at 0 so the first eligible ping creates an offer at once; after that an offer needs
     * more than 9000 ms since the previous one.
     */
    private var lastOffer = 0L
    private var fares = 0
    private var trips = 0
    private val recent = mutableListOf<RecentTrip>()
    private val demoDriver = DriverInfo(9, "CD-1024", "Diego Fernández", "0981123456", "moto", "Kenton GTR 150", "Negro", "ABC 123", 4.92)
    private val demoCar = DriverInfo(10, "CD-1032", "María López", "0982555111", "auto", "Toyota Etios", "Gris", "BCD 456", 4.87)

    private fun now(): Long = System.currentTimeMillis()

    /**
     * Rounds the raw fare to the nearest 500, then applies the floor: moto, 2 km, 5 min gives
     * 7950, which rounds to 8000 and is raised to 8500.
     */
    fun price(type: String, km: Double, min: Double): Int {
        val raw = if (type == "moto") 5000 + 1100 * km + 150 * min else 10000 + 2200 * km + 250 * min
        val floor = if (type == "moto") 8500 else 16900
        return maxOf(floor, ((raw / 500).roundToInt()) * 500)
    }

    override suspend fun nearby(at: Geo): List<Veh> {
        val t = (now() - t0) / 1000.0
        return (0 until 9).map { i ->
            val r = 0.004 + (i % 4) * 0.0025
            val spd = (if (i % 2 == 0) 1 else -1) * (0.012 + i * 0.002)
            val a = t * spd + i * 0.7
            Veh(
                id = 1000 + i,
                type = if (i % 3 == 2) "auto" else "moto",
                lat = at.lat + sin(a) * r,
                lng = at.lng + cos(a) * r * 1.15,
                bearing = Math.toDegrees(-a),
            )
        }
    }

    /**
     * Distance is rounded to two decimals and minutes are km * 2.4, at least 3. Moto is priced on
     * 90% of those minutes: 5 km gives 12 min, and moto prices 10.8 min and shows 11.
     */
    override suspend fun quote(o: Place, d: Place): Quote = withContext(Dispatchers.IO) {
        val road = GeoMath.osrm(o.geo, d.geo)
        val km = (GeoMath.pathKm(road) * 100).roundToInt() / 100.0
        val min = maxOf(3, (km * 2.4).roundToInt())
        Quote(road, km, min, listOf(
            QuoteOption("moto", price("moto", km, min * 0.9), "3-5 min", (min * 0.9).roundToInt()),
            QuoteOption("auto", price("auto", km, min.toDouble()), "4-7 min", min),
        ))
    }

    /**
     * Returns passenger id 1 for any name or phone.
     */
    override suspend fun passenger(name: String, phone: String): Int = 1

    override suspend fun createRide(passengerId: Int, type: String, o: Place, d: Place, route: List<Geo>, payment: String): Ride {
        // Distance and minutes are recomputed from the route argument, not taken from an earlier
        // quote.
        val km = (GeoMath.pathKm(route) * 100).roundToInt() / 100.0
        val min = maxOf(3, (km * 2.4).roundToInt())
        val price = price(type, km, min.toDouble())
        // The distance part is rounded to the nearest 100: moto at 3 km gives 3300. Base is what
        // remains of the price, floored at 0, so a price raised to its floor grows the base.
        val fareDist = (((if (type == "moto") 1100 else 2200) * km) / 100).roundToInt() * 100
        val fareTime = (((if (type == "moto") 150 else 250) * min) / 100.0).roundToInt() * 100
        // The code is built after nextId++, so ride 501 gets TX-9502.
        val ride = Ride(
            id = nextId++, code = "TX-${nextId + 9000}", status = "searching", type = type,
            origin = o, dest = d, km = km, min = min, price = price,
            base = maxOf(0, price - fareDist - fareTime), distancePart = fareDist, timePart = fareTime,
            paymentMethod = payment, route = route, approach = emptyList(), etaMin = null, driver = null,
            driverPos = null, driverBearing = 0.0, passengerName = "Pasajero", passengerRating = 4.9, passengerPhone = null,
        )
        rides[ride.id] = SimRide(ride, now())
        return ride
    }

    override suspend fun ride(id: Int): Ride = withContext(Dispatchers.IO) {
        val st = rides[id] ?: throw ApiException(404, "Viaje no encontrado")
        var r = st.ride
        val el = (now() - st.created) / 1000.0
        // Non-auto rides are returned as stored; only auto rides advance here.
        if (st.auto) {
            // auto-accept after 5s
            if (r.status == "searching" && el > 5) {
                val start = Geo(r.origin.lat + 0.006, r.origin.lng + 0.005)
                r = r.copy(status = "accepted", approach = GeoMath.osrm(start, r.origin.geo),
                    driver = if (r.type == "moto") demoDriver else demoCar)
                // A non-zero acceptedAt marks acceptance. The searching check stops a ride from
                // being accepted again.
                st.acceptedAt = now()
            }
            if (st.acceptedAt > 0) {
                val a = (now() - st.acceptedAt) / 1000.0
                // The trip lasts km * 6 seconds, clamped to 30–60: 7 km gives 42 s.
                val tripSecs = maxOf(30.0, minOf(60.0, r.km * 6.0))
                val step: String; val pos: Pair<Geo, Double>
                // Timeline after acceptance: approach for 0–18 s, at the origin for 18–23 s, then
                // the trip, then completed at the destination.
                when {
                    a < 18 -> { step = "accepted"; pos = GeoMath.along(r.approach, a / 18) }
                    a < 23 -> { step = "arrived"; pos = r.origin.geo to 0.0 }
                    a < 23 + tripSecs -> { step = "in_progress"; pos = GeoMath.along(r.route, (a - 23) / tripSecs) }
                    else -> { step = "completed"; pos = r.dest.geo to 0.0 }
                }
                // A cancelled ride keeps that status even though its timeline keeps running.
                if (r.status != "cancelled") {
                    r = r.copy(status = step,
                        etaMin = if (step == "accepted") maxOf(1, ((18 - a) / 6.0).roundToInt()) else null,
                        driverPos = pos.first, driverBearing = pos.second)
                }
            }
        }
        // Writes back so the accepted driver and approach route persist for later polls.
        st.ride = r
        r
    }

    /**
     * Unknown ids are ignored.
     */
    override suspend fun cancel(id: Int) { rides[id]?.let { it.ride = it.ride.copy(status = "cancelled") } }
    override suspend fun rate(id: Int, rating: Int?, payment: String) {}
    override suspend fun history(passengerId: Int): List<HistoryItem> =
        rides.values.map { it.ride }.reversed().map {
            HistoryItem(it.code, it.status, it.type, it.origin.name, it.dest.name, it.price, it.driver?.name, "")
        }

    /**
     * Any code logs in as the same demo driver.
     */
    override suspend fun driverLogin(code: String): DriverInfo = demoDriver

    override suspend fun ping(driverId: Int, online: Boolean, at: Geo?): PingResult = withContext(Dispatchers.IO) {
        val active = rides.values.firstOrNull { !it.auto && it.ride.status in listOf("accepted", "arrived", "in_progress") }?.ride
        // An offline driver gets no offer, and neither does a driver with a non-auto ride in
        // progress; that ride is returned instead.
        if (active != null || !online) return@withContext PingResult(null, active)
        // re-offer a pending ride while it is still inside its 25 s window
        rides.values.firstOrNull { !it.auto && it.ride.status == "searching" && now() - it.created < 25000 }?.let {
            return@withContext PingResult(it.ride.copy(expiresIn = maxOf(1, 25 - ((now() - it.created) / 1000).toInt())), null)
        }
        if (now() - lastOffer > 9000) {
            lastOffer = now()
            val o0 = at ?: DEFAULT_ORIGIN.geo
            // The pickup point is placed up to 0.006 degrees from the driver in each axis.
            val o = Place("Punto de retiro cercano", o0.lat + (Math.random() - .5) * .012, o0.lng + (Math.random() - .5) * .012)
            val d = PLACES.random()
            val road = GeoMath.osrm(o.geo, d.geo)
            val pickupKm = GeoMath.km(o0, o.geo).let { (it * 10).roundToInt() / 10.0 }
            val ride = createRide(1, "moto", o, d, road, listOf("efectivo", "efectivo", "transferencia").random())
                .copy(passengerName = listOf("Camila R.", "Lucía B.", "Jorge M.", "Sofía R.").random(), pickupKm = pickupKm, expiresIn = 25)
            // createRide stored this ride as auto; this replaces it with a non-auto entry carrying
            // the overrides, so ride() will not advance it on its own.
            rides[ride.id] = SimRide(ride, now(), auto = false)
            return@withContext PingResult(ride, null)
        }
        PingResult(null, null)
    }

    override suspend fun accept(rideId: Int, driverId: Int): Ride = withContext(Dispatchers.IO) {
        val st = rides[rideId] ?: throw ApiException(404, "No existe")
        val from = Geo(st.ride.origin.lat + 0.005, st.ride.origin.lng - 0.004)
        // Assigns the demo driver whatever driverId is passed.
        st.ride = st.ride.copy(status = "accepted", approach = GeoMath.osrm(from, st.ride.origin.geo), driver = demoDriver)
        st.ride
    }

    /**
     * A cancelled ride is no longer searching, so ping stops re-offering it.
     */
    override suspend fun reject(rideId: Int, driverId: Int) { rides[rideId]?.let { it.ride = it.ride.copy(status = "cancelled") } }

    /**
     * Any status string is accepted. Each call with completed adds the price and a trip again, and
     * puts the trip first in recent with the local HH:mm time.
     */
    override suspend fun setStatus(rideId: Int, status: String): Ride {
        val st = rides[rideId] ?: throw ApiException(404, "No existe")
        st.ride = st.ride.copy(status = status)
        if (status == "completed") {
            fares += st.ride.price
            trips += 1
            recent.add(0, RecentTrip(st.ride.code, st.ride.dest.name, st.ride.price, java.text.SimpleDateFormat("HH:mm", java.util.Locale.US).format(java.util.Date()), st.ride.paymentMethod))
        }
        return st.ride
    }

    override suspend fun summary(driverId: Int): Summary {
        val hours = listOf(6 to 18000, 7 to 26500, 8 to 41000, 9 to 22000, 10 to 15000, 11 to 9000, 12 to 31000, 13 to 24000, 14 to 12000, 15 to 8500, 16 to 19000, 17 to 38000, 18 to 44000, 19 to 29000, 20 to 0, 21 to 0, 22 to 0)
        val h = java.util.Calendar.getInstance().get(java.util.Calendar.HOUR_OF_DAY)
        // Hours later than the current hour count as 0. At hour 7 the total is 18000 + 26500 =
        // 44500 plus fares, and the first field is 85% of that.
        val byHour = hours.map { it.first to (if (it.first <= h) it.second else 0) }
        val total = byHour.sumOf { it.second } + fares
        return Summary((total * 0.85).roundToInt(), total, 12 + trips, 4.92, 96, byHour, recent + listOf(
            RecentTrip("TX-10112", "Shopping del Sol, Asunción", 22000, "18:42", "efectivo"),
            RecentTrip("TX-10098", "Campus UNA, San Lorenzo", 9500, "17:55", "transferencia"),
        ))
    }

    /**
     * created drives the automatic timeline and the offer expiry, acceptedAt stays 0 until
     * acceptance, and auto separates passenger rides from driver-side offers.
     */
    private class SimRide(var ride: Ride, val created: Long, var acceptedAt: Long = 0, var auto: Boolean = true, var startAt: Geo? = null)
}
