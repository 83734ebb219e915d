/*
 * Holds one ride's full state in one immutable value: endpoints, distance and minutes, price with
 * its base, distance and time parts, route and approach points, and optional driver and passenger
 * details.
 */
package py.com.voltrider.shared

data class Ride(
    val id: Int, val code: String, val status: String, val type: String,
    val origin: Place, val dest: Place, val km: Double, val min: Int, val price: Int,
    val base: Int, val distancePart: Int, val timePart: Int,
    val paymentMethod: String, val route: List<Geo>, val approach: List<Geo>,
    val etaMin: Int?, val driver: DriverInfo?, val driverPos: Geo?, val driverBearing: Double,
    val passengerName: String?, val passengerRating: Double?, val passengerPhone: String?,
    val pickupKm: Double? = null,
    val expiresIn: Int? = null,
    val rating: Int? = null,
) {
    /**
     * True only for these four status strings; any other value, including unknown ones, counts as
     * inactive.
     */
    val active get() = status in listOf("searching", "accepted", "arrived", "in_progress")
}
