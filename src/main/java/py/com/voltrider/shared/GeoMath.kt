/*
 * Distance, heading and route helpers on Geo points. km gives the haversine distance in
 * kilometres, and pathKm, along and remaining use it to measure a route, find a point part way
 * along it and trim the part already covered. osrm fetches a road route over Http and falls back
 * to fallbackPath on any exception.
 */
package py.com.voltrider.shared

import kotlin.math.asin
import kotlin.math.atan2
import kotlin.math.cos
import kotlin.math.min
import kotlin.math.pow
import kotlin.math.sin
import kotlin.math.sqrt

import org.json.JSONObject

object GeoMath {
    fun km(a: Geo, b: Geo): Double {
        val r = 6371.0
        val dLat = Math.toRadians(b.lat - a.lat); val dLng = Math.toRadians(b.lng - a.lng)
        val h = sin(dLat / 2).pow(2) +
            cos(Math.toRadians(a.lat)) * cos(Math.toRadians(b.lat)) * sin(dLng / 2).pow(2)
        // min keeps sqrt(h) at most 1, because rounding can push it above 1 and asin would then
        // return NaN.
        return 2 * r * asin(min(1.0, sqrt(h)))
    }

    fun pathKm(p: List<Geo>) = p.zipWithNext { a, b -> km(a, b) }.sum()

    fun bearing(a: Geo, b: Geo): Double {
        val y = sin(Math.toRadians(b.lng - a.lng)) * cos(Math.toRadians(b.lat))
        val x = cos(Math.toRadians(a.lat)) * sin(Math.toRadians(b.lat)) -
            sin(Math.toRadians(a.lat)) * cos(Math.toRadians(b.lat)) * cos(Math.toRadians(b.lng - a.lng))
        // atan2 gives -180..180; adding 360 and then taking % 360 maps that to 0..360, so -90
        // becomes 270.
        return (Math.toDegrees(atan2(y, x)) + 360) % 360
    }

    /** (punto, rumbo) a f∈[0,1] recorriendo `p` por longitud acumulada. */
    fun along(p: List<Geo>, f: Double): Pair<Geo, Double> {
        if (p.isEmpty()) return Geo(0.0, 0.0) to 0.0
        if (p.size == 1 || f <= 0) return p.first() to if (p.size > 1) bearing(p[0], p[1]) else 0.0
        if (f >= 1) return p.last() to bearing(p[p.size - 2], p.last())
        val target = pathKm(p) * f
        var acc = 0.0
        for (i in 1 until p.size) {
            val seg = km(p[i - 1], p[i])
            // Stops in the segment that contains target, and skips zero-length segments so k never
            // divides by zero. E.g. with segments of 2 and 3 km and f=0.5, target is 2.5, so
            // k=(2.5-2)/3≈0.17 into the second segment.
            if (acc + seg >= target && seg > 0) {
                val k = (target - acc) / seg
                return Geo(p[i - 1].lat + (p[i].lat - p[i - 1].lat) * k,
                    p[i - 1].lng + (p[i].lng - p[i - 1].lng) * k) to bearing(p[i - 1], p[i])
            }
            acc += seg
        }
        // Reached when every segment has zero length.
        return p.last() to 0.0
    }

    /**
     * Tramo RESTANTE de una ruta desde la posición `from`:
     * empieza en `from` y sigue tras el vértice más cercano a esa posición.
     */
    fun remaining(p: List<Geo>, from: Geo): List<Geo> {
        if (p.size < 2) return p
        // The nearest vertex is dropped and from takes its place, so the route resumes at the
        // vertex after it.
        val pi = p.indices.minByOrNull { km(p[it], from) } ?: 0
        return listOf(from) + p.drop(pi + 1)
    }

    /** Trazado vial de OSRM; si falla, se usa [fallbackPath]. */
    fun osrm(a: Geo, b: Geo): List<Geo> = try {
        // OSRM and its GeoJSON both use lng,lat order, which is why the values are swapped when
        // building each Geo.
        val url = "https://router.project-osrm.org/route/v1/driving/" +
            "${a.lng},${a.lat};${b.lng},${b.lat}?overview=full&geometries=geojson"
        val geo = JSONObject(Http.get(url, timeout = 4000))
            .getJSONArray("routes").getJSONObject(0).getJSONObject("geometry")
            .getJSONArray("coordinates")
        (0 until geo.length()).map { geo.getJSONArray(it).let { c -> Geo(c.getDouble(1), c.getDouble(0)) } }
    } catch (_: Exception) { fallbackPath(a, b) }

    /** Camino en L por la esquina (a.lat, b.lng), con 6 puntos por tramo más el destino. */
    fun fallbackPath(a: Geo, b: Geo): List<Geo> {
        val mid = Geo(a.lat, b.lng)
        val out = mutableListOf<Geo>()
        for ((p, q) in listOf(a to mid, mid to b)) {
            for (i in 0 until 6) {
                // i stops at 5, so each leg leaves out its end point; mid starts the second leg
                // and b is appended last, giving 13 points.
                out += Geo(p.lat + (q.lat - p.lat) * i / 6, p.lng + (q.lng - p.lng) * i / 6)
            }
        }
        out += b
        return out
    }
}
