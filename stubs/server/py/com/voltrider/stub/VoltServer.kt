// Stand-in for the VOLT RIDER server, which is not part of this project (see README): the JSON
// API that RemoteBackend calls, on a loopback port, with its own state in memory. Routes are
// L-shaped paths between the places given; no call leaves this machine.
package py.com.voltrider.stub

import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.net.InetAddress
import java.net.InetSocketAddress
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale
import kotlin.math.asin
import kotlin.math.cos
import kotlin.math.max
import kotlin.math.min
import kotlin.math.pow
import kotlin.math.roundToInt
import kotlin.math.sin
import kotlin.math.sqrt
import org.json.JSONArray
import org.json.JSONObject

class ApiError(val code: Int, message: String) : Exception(message)

class VoltServer(port: Int = 0) {
    private class Tariff(val base: Int, val perKm: Int, val perMin: Int, val floor: Int)
    private val tariffs = mapOf("moto" to Tariff(5000, 1100, 150, 8500), "auto" to Tariff(10000, 2200, 250, 16900))

    class Driver(val id: Int, val code: String, val name: String, val phone: String, val type: String,
                 val model: String, val color: String, val plate: String, val rating: Double) {
        var online = false
        var lat: Double? = null
        var lng: Double? = null
        var pings = 0
        var accepted = 0
        var rejected = 0
    }

    class Ride(val id: Int, val code: String, val passengerId: Int, val type: String, val origin: JSONObject,
               val dest: JSONObject, val route: List<DoubleArray>, val km: Double, val min: Int,
               val base: Int, val distancePart: Int, val timePart: Int, val price: Int, var payment: String) {
        var status = "searching"
        var driver: Driver? = null
        var approach: List<DoubleArray> = emptyList()
        var rating: Int? = null
        var completedAt: Date? = null
        val createdAt = Date()
        val offeredAt = mutableMapOf<Int, Long>()
        val refusedBy = mutableSetOf<Int>()
    }

    val drivers = listOf(
        Driver(1, "CD-1024", "Martín Rojas", "0981555024", "moto", "Honda CB 190", "Rojo", "XBA 024", 4.93),
        Driver(2, "CD-2048", "Ana Benítez", "0982555048", "auto", "Kia Picanto", "Blanco", "ACD 048", 4.88),
    )
    private val passengers = mutableMapOf<Int, Pair<String, String>>()
    val rides = mutableMapOf<Int, Ride>()
    private var nextPassenger = 1
    private var nextRide = 1

    private val http: HttpServer = HttpServer.create(InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0)
    val port get() = http.address.port
    val url get() = "http://127.0.0.1:$port"

    init {
        http.createContext("/api/") { ex -> synchronized(this) { answer(ex) } }
        http.start()
    }

    fun stop() = http.stop(0)

    private fun answer(ex: HttpExchange) {
        val (code, body) = try {
            val text = ex.requestBody.bufferedReader().readText()
            200 to route(ex.requestMethod, ex.requestURI.path.removePrefix("/api"), ex.requestURI.query, if (text.isBlank()) JSONObject() else JSONObject(text))
        } catch (e: ApiError) {
            e.code to JSONObject().put("message", e.message).toString()
        } catch (e: Exception) {
            400 to JSONObject().put("message", "Solicitud inválida: ${e.message}").toString()
        }
        val bytes = body.toByteArray(Charsets.UTF_8)
        ex.responseHeaders.add("Content-Type", "application/json; charset=utf-8")
        ex.sendResponseHeaders(code, bytes.size.toLong())
        ex.responseBody.use { it.write(bytes) }
    }

    private fun route(method: String, path: String, query: String?, b: JSONObject): String {
        val p = path.trim('/').split('/')
        fun id() = p[1].toIntOrNull() ?: throw ApiError(404, "No existe")
        return when {
            method == "GET" && path == "/config" -> JSONObject().put("tariffs", JSONObject().apply {
                tariffs.forEach { (t, f) -> put(t, JSONObject().put("base", f.base).put("per_km", f.perKm).put("per_min", f.perMin).put("min", f.floor)) }
            }).toString()
            method == "POST" && path == "/drivers/login" -> driverJson(drivers.firstOrNull { it.code.equals(b.optString("code").trim(), true) }
                ?: throw ApiError(404, "Código de conductor desconocido")).toString()
            method == "POST" && p.size == 3 && p[0] == "drivers" && p[2] == "ping" -> ping(driver(id()), b).toString()
            method == "GET" && p.size == 3 && p[0] == "drivers" && p[2] == "summary" -> summary(driver(id())).toString()
            method == "GET" && path == "/nearby" -> nearby(query).toString()
            method == "POST" && path == "/quote" -> quote(b).toString()
            method == "POST" && path == "/passengers" -> {
                passengers[nextPassenger] = b.getString("name") to b.optString("phone")
                JSONObject().put("id", nextPassenger++).toString()
            }
            method == "POST" && path == "/rides" -> rideJson(createRide(b)).toString()
            method == "GET" && p.size == 2 && p[0] == "rides" -> rideJson(ride(id())).toString()
            method == "POST" && p.size == 3 && p[0] == "rides" -> rideAction(ride(id()), p[2], b)
            method == "GET" && p.size == 3 && p[0] == "passengers" && p[2] == "rides" -> history(id()).toString()
            else -> throw ApiError(404, "Ruta desconocida: $method $path")
        }
    }

    private fun driver(id: Int) = drivers.firstOrNull { it.id == id } ?: throw ApiError(404, "Conductor desconocido")
    private fun ride(id: Int) = rides[id] ?: throw ApiError(404, "Viaje no encontrado")

    private fun ping(d: Driver, b: JSONObject): JSONObject {
        d.pings++
        d.online = b.optBoolean("online")
        if (b.has("lat")) { d.lat = b.getDouble("lat"); d.lng = b.getDouble("lng") }
        val active = rides.values.firstOrNull { it.driver == d && it.status in listOf("accepted", "arrived", "in_progress") }
        val out = JSONObject().put("active", active?.let { rideJson(it) } ?: JSONObject.NULL)
        if (active != null || !d.online) return out.put("offer", JSONObject.NULL)
        val now = System.currentTimeMillis()
        fun waiting(r: Ride) = r.status == "searching" && r.type == d.type && d.id !in r.refusedBy
        var offer = rides.values.firstOrNull(::waiting)
        while (offer != null && now - offer.offeredAt.getOrPut(d.id) { now } >= OFFER_SECS * 1000L) {
            offer.refusedBy += d.id   // not taken in time: not offered to this driver again
            offer = rides.values.firstOrNull(::waiting)
        }
        if (offer == null) return out.put("offer", JSONObject.NULL)
        val left = OFFER_SECS - ((now - offer.offeredAt.getValue(d.id)) / 1000).toInt()
        val pickup = d.lat?.let { km(doubleArrayOf(it, d.lng!!), offer.origin.point()) }
        return out.put("offer", rideJson(offer).put("expires_in", left)
            .put("pickup_km", pickup?.let { (it * 10).roundToInt() / 10.0 } ?: JSONObject.NULL))
    }

    private fun rideAction(r: Ride, action: String, b: JSONObject): String {
        when (action) {
            "accept" -> {
                val d = driver(b.getInt("driver_id"))
                if (r.status != "searching") throw ApiError(409, "El viaje ya no está disponible")
                val from = d.lat?.let { doubleArrayOf(it, d.lng!!) } ?: r.origin.point().let { doubleArrayOf(it[0] + 0.005, it[1] - 0.004) }
                r.status = "accepted"; r.driver = d; r.approach = path(from, r.origin.point()); d.accepted++
            }
            "reject" -> { driver(b.getInt("driver_id")).rejected++; r.refusedBy += b.getInt("driver_id") }
            "status" -> {
                val next = b.getString("status")
                val allowed = mapOf("accepted" to "arrived", "arrived" to "in_progress", "in_progress" to "completed")
                if (allowed[r.status] != next) throw ApiError(409, "No se puede pasar de ${r.status} a $next")
                r.status = next
                if (next == "completed") r.completedAt = Date()
            }
            "cancel" -> {
                if (r.status == "completed") throw ApiError(409, "El viaje ya terminó")
                r.status = "cancelled"
            }
            "rate" -> {
                if (b.has("rating")) r.rating = b.getInt("rating").coerceIn(1, 5)
                if (b.has("payment_method")) r.payment = b.getString("payment_method")
            }
            else -> throw ApiError(404, "Acción desconocida: $action")
        }
        return if (action in listOf("accept", "status")) rideJson(r).toString() else "{}"
    }

    private fun summary(d: Driver): JSONObject {
        val done = rides.values.filter { it.driver == d && it.status == "completed" }.sortedByDescending { it.completedAt }
        val gross = done.sumOf { it.price }
        val byHour = done.groupBy { Calendar.getInstance().apply { time = it.completedAt!! }.get(Calendar.HOUR_OF_DAY) }
        val fmt = SimpleDateFormat("HH:mm", Locale.US)
        return JSONObject().put("earnings_today", (gross * 0.85).roundToInt()).put("gross_today", gross)
            .put("trips_today", done.size).put("rating", d.rating)
            .put("acceptance", if (d.accepted + d.rejected == 0) 100 else d.accepted * 100 / (d.accepted + d.rejected))
            .put("hours", JSONArray((6..22).map { h -> JSONObject().put("h", h).put("v", byHour[h].orEmpty().sumOf { it.price }) }))
            .put("recent", JSONArray(done.take(10).map {
                JSONObject().put("code", it.code).put("dest", it.dest.getString("name")).put("price", it.price)
                    .put("time", fmt.format(it.completedAt!!)).put("method", it.payment)
            }))
    }

    private fun nearby(query: String?): JSONObject {
        val q = query.orEmpty().split('&').mapNotNull { it.split('=').takeIf { kv -> kv.size == 2 } }.associate { it[0] to it[1].toDouble() }
        val at = doubleArrayOf(q["lat"] ?: throw ApiError(400, "Falta lat"), q["lng"] ?: throw ApiError(400, "Falta lng"))
        return JSONObject().put("drivers", JSONArray(drivers.filter { it.online && it.lat != null && km(at, doubleArrayOf(it.lat!!, it.lng!!)) < 5 }.map {
            JSONObject().put("id", it.id).put("type", it.type).put("lat", it.lat).put("lng", it.lng).put("real", true)
        }))
    }

    private fun quote(b: JSONObject): JSONObject {
        val route = path(b.getJSONObject("origin").point(), b.getJSONObject("dest").point())
        val km = routeKm(route); val min = minutes(km)
        return JSONObject().put("route", routeJson(route)).put("distance_km", km).put("duration_min", min)
            .put("options", JSONArray(tariffs.keys.map { t ->
                JSONObject().put("type", t).put("price", fare(t, km, min).last()).put("eta", if (t == "moto") "3-5 min" else "4-7 min").put("duration_min", min)
            }))
    }

    private fun createRide(b: JSONObject): Ride {
        val pid = b.getInt("passenger_id")
        if (pid !in passengers) throw ApiError(404, "Pasajero desconocido")
        val type = b.getString("vehicle_type")
        if (type !in tariffs) throw ApiError(400, "Tipo de vehículo desconocido: $type")
        val o = b.getJSONObject("origin"); val d = b.getJSONObject("dest")
        val given = b.optJSONArray("route")
        val route = if (given != null && given.length() >= 2) (0 until given.length()).map { doubleArrayOf(given.getJSONArray(it).getDouble(0), given.getJSONArray(it).getDouble(1)) }
                    else path(o.point(), d.point())
        val km = routeKm(route); val min = minutes(km)
        val (base, dist, time, price) = fare(type, km, min)
        val id = nextRide++
        return Ride(id, "VR-${1000 + id}", pid, type, o, d, route, km, min, base, dist, time, price, b.optString("payment_method", "efectivo"))
            .also { rides[id] = it }
    }

    private fun history(passengerId: Int): JSONArray {
        val fmt = SimpleDateFormat("dd/MM HH:mm", Locale.US)
        return JSONArray(rides.values.filter { it.passengerId == passengerId }.sortedByDescending { it.id }.map {
            JSONObject().put("code", it.code).put("status", it.status).put("vehicle_type", it.type)
                .put("origin", it.origin.getString("name")).put("dest", it.dest.getString("name")).put("price", it.price)
                .put("driver", it.driver?.name ?: JSONObject.NULL).put("date", fmt.format(it.createdAt))
        })
    }

    /** base, distance part, time part and the price: rounded to 500 and never under the floor. */
    private fun fare(type: String, km: Double, min: Int): List<Int> {
        val t = tariffs.getValue(type)
        val dist = (t.perKm * km).roundToInt(); val time = t.perMin * min
        val price = max(t.floor, ((t.base + dist + time) / 500.0).roundToInt() * 500)
        return listOf(price - dist - time, dist, time, price)
    }

    private fun rideJson(r: Ride): JSONObject {
        val pax = passengers[r.passengerId]
        val d = r.driver
        return JSONObject().put("id", r.id).put("code", r.code).put("status", r.status).put("vehicle_type", r.type)
            .put("origin", r.origin).put("dest", r.dest).put("distance_km", r.km).put("duration_min", r.min).put("price", r.price)
            .put("breakdown", JSONObject().put("base", r.base).put("distance", r.distancePart).put("time", r.timePart))
            .put("payment_method", r.payment).put("route", routeJson(r.route)).put("approach", routeJson(r.approach))
            .put("eta_min", if (r.status == "accepted" && d?.lat != null) minutes(km(doubleArrayOf(d.lat!!, d.lng!!), r.origin.point())) else JSONObject.NULL)
            .put("driver", d?.let { driverJson(it) } ?: JSONObject.NULL)
            .put("driver_pos", if (d?.lat != null) JSONObject().put("lat", d.lat).put("lng", d.lng).put("bearing", 0.0) else JSONObject.NULL)
            .put("passenger", JSONObject().put("name", pax?.first ?: "Pasajero").put("rating", 4.8).put("phone", pax?.second ?: JSONObject.NULL))
            .put("rating", r.rating ?: JSONObject.NULL)
    }

    private fun driverJson(d: Driver) = JSONObject().put("id", d.id).put("code", d.code).put("name", d.name).put("phone", d.phone)
        .put("vehicle_type", d.type).put("vehicle_model", d.model).put("vehicle_color", d.color).put("plate", d.plate).put("rating", d.rating)

    private fun JSONObject.point() = doubleArrayOf(getDouble("lat"), getDouble("lng"))

    companion object {
        const val OFFER_SECS = 20

        fun km(a: DoubleArray, b: DoubleArray): Double {
            val dLat = Math.toRadians(b[0] - a[0]); val dLng = Math.toRadians(b[1] - a[1])
            val h = sin(dLat / 2).pow(2) + cos(Math.toRadians(a[0])) * cos(Math.toRadians(b[0])) * sin(dLng / 2).pow(2)
            return 2 * 6371.0 * asin(min(1.0, sqrt(h)))
        }

        fun routeKm(p: List<DoubleArray>) = (p.zipWithNext { a, b -> km(a, b) }.sum() * 100).roundToInt() / 100.0
        fun minutes(km: Double) = max(3, (km * 2.4).roundToInt())

        /** Along the latitude first, then the longitude, five points a leg. */
        fun path(a: DoubleArray, b: DoubleArray): List<DoubleArray> {
            val corner = doubleArrayOf(b[0], a[1])
            return (0 until 5).map { i -> doubleArrayOf(a[0] + (corner[0] - a[0]) * i / 5, a[1]) } +
                (0..5).map { i -> doubleArrayOf(b[0], corner[1] + (b[1] - corner[1]) * i / 5) }
        }

        private fun routeJson(p: List<DoubleArray>) = JSONArray(p.map { JSONArray().put(it[0]).put(it[1]) })
    }
}

/** Starts the stand-in: argument 1 is the loopback port (8080 when missing). */
fun main(args: Array<String>) {
    val s = VoltServer(args.firstOrNull()?.toInt() ?: 8080)
    println("VOLT RIDER server stand-in on ${s.url}")
}
