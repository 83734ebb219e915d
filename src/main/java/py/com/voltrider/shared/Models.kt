/*
 * Holds a fixed catalogue of named places and the converters that turn server JSON into Place,
 * DriverInfo and Ride objects. toRide is the entry point: it delegates to toPlace for both
 * endpoints, toDriver for the assigned driver, and geoList for the route and approach polylines.
 * Required keys are read with get*, which throws if a key is missing. Optional keys fall back to
 * defaults or null.
 */
package py.com.voltrider.shared

import org.json.JSONArray
import org.json.JSONObject

/**
 * Each entry gives the name, latitude, longitude and area, with 16 places in total.
 */
val PLACES: List<Place> = listOf(
    Place("Shopping del Sol", -25.2873, -57.5805, "Asunción"),
    Place("Paseo La Galería", -25.2808, -57.5638, "Asunción"),
    Place("Shopping Mariscal", -25.2905, -57.5807, "Asunción"),
    Place("Costanera de Asunción", -25.2790, -57.6390, "Asunción"),
    Place("Panteón de los Héroes", -25.2823, -57.6352, "Asunción"),
    Place("Mercado 4", -25.2945, -57.6165, "Asunción"),
    Place("Terminal de Ómnibus", -25.3015, -57.6225, "Asunción"),
    Place("Estadio Defensores del Chaco", -25.2925, -57.6275, "Asunción"),
    Place("Villa Morra", -25.2950, -57.5770, "Asunción"),
    Place("Aeropuerto Silvio Pettirossi", -25.2400, -57.5190, "Luque"),
    Place("Campus UNA", -25.3335, -57.5180, "San Lorenzo"),
    Place("Hospital de Clínicas", -25.3315, -57.5230, "San Lorenzo"),
    Place("Catedral de San Lorenzo", -25.3398, -57.5090, "San Lorenzo"),
    Place("Centro de San Lorenzo", -25.3420, -57.5065, "San Lorenzo"),
    Place("Barrio Reducto", -25.3260, -57.5370, "San Lorenzo"),
    Place("Fernando de la Mora", -25.3180, -57.5560, "Fernando de la Mora"),
)

/** Default origin. */
val DEFAULT_ORIGIN = Place("Centro de San Lorenzo", -25.3420, -57.5065, "San Lorenzo")

// --- JSON helpers ---
fun JSONArray?.geoList(): List<Geo> = if (this == null) emptyList() else buildList {
    // Elements that are not arrays are skipped. For example, [[-25.3,-57.5],"x"] yields one Geo,
    // but an inner array with fewer than two numbers throws.
    for (i in 0 until length()) { optJSONArray(i)?.let { add(Geo(it.getDouble(0), it.getDouble(1))) } }
}
/**
 * isNull is true for both a missing key and a JSON null, so either returns null, while an empty
 * string is kept.
 */
fun JSONObject.str(key: String): String? = if (isNull(key)) null else optString(key)

/**
 * Latitude and longitude are required, and a missing name or area becomes an empty string.
 */
fun JSONObject.toPlace() = Place(optString("name"), getDouble("lat"), getDouble("lng"), optString("area"))

/**
 * Only the id is required. The vehicle type defaults to "moto" and the rating to 4.9, while phone,
 * model, colour and plate stay null when absent.
 */
fun JSONObject.toDriver() = DriverInfo(
    id = getInt("id"), code = optString("code"), name = optString("name"), phone = str("phone"),
    vehicleType = optString("vehicle_type", "moto"), model = str("vehicle_model"),
    color = str("vehicle_color"), plate = str("plate"), rating = optDouble("rating", 4.9),
)

/**
 * The origin and destination objects are required, and the price breakdown parts are 0 when the
 * breakdown is absent.
 */
fun JSONObject.toRide(): Ride {
    val bd = optJSONObject("breakdown")
    val dp = optJSONObject("driver_pos")
    val pax = optJSONObject("passenger")
    // eta_min and rating are null when missing or null, and pickup_km is null in both cases.
    // expires_in is null only when missing; a JSON null gives 0. The bearing is 0.0 without
    // driver_pos.
    return Ride(
        id = getInt("id"), code = optString("code"), status = optString("status"),
        type = optString("vehicle_type", "moto"),
        origin = getJSONObject("origin").toPlace(), dest = getJSONObject("dest").toPlace(),
        km = optDouble("distance_km", 0.0), min = optInt("duration_min"),
        price = optInt("price"),
        base = bd?.optInt("base") ?: 0, distancePart = bd?.optInt("distance") ?: 0, timePart = bd?.optInt("time") ?: 0,
        paymentMethod = optString("payment_method", "efectivo"),
        route = optJSONArray("route").geoList(), approach = optJSONArray("approach").geoList(),
        etaMin = if (isNull("eta_min")) null else optInt("eta_min"),
        driver = optJSONObject("driver")?.toDriver(),
        driverPos = dp?.let { Geo(it.getDouble("lat"), it.getDouble("lng")) },
        driverBearing = dp?.optDouble("bearing", 0.0) ?: 0.0,
        passengerName = pax?.optString("name"), passengerRating = pax?.optDouble("rating"),
        passengerPhone = pax?.str("phone"),
        pickupKm = if (has("pickup_km") && !isNull("pickup_km")) optDouble("pickup_km") else null,
        expiresIn = if (has("expires_in")) optInt("expires_in") else null,
        rating = if (!isNull("rating")) optInt("rating") else null,
    )
}
