/*
 * Suspending calls to the app's backend: the passenger side covers quotes, passenger registration,
 * creating, reading, cancelling and rating rides, history and nearby vehicles, and the driver side
 * covers login, accepting or rejecting, status changes, summaries and pings.
 */
package py.com.voltrider.shared

/**
 * Fachada asíncrona del backend de Volt Rider.
 */
interface Backend {
    val online: Boolean

    suspend fun quote(o: Place, d: Place): Quote

    suspend fun passenger(name: String, phone: String): Int

    suspend fun createRide(
        passengerId: Int, type: String, o: Place, d: Place,
        route: List<Geo>, payment: String,
    ): Ride

    suspend fun ride(id: Int): Ride
    suspend fun cancel(id: Int)
    /**
     * at is nullable, so a ping can be sent without a position.
     */
    suspend fun ping(driverId: Int, online: Boolean, at: Geo?): PingResult

    // Vista conductor
    suspend fun driverLogin(code: String): DriverInfo
    suspend fun accept(rideId: Int, driverId: Int): Ride
    suspend fun reject(rideId: Int, driverId: Int)
    suspend fun setStatus(rideId: Int, status: String): Ride
    suspend fun summary(driverId: Int): Summary

    suspend fun history(passengerId: Int): List<HistoryItem>
    suspend fun rate(id: Int, rating: Int?, payment: String)
    suspend fun nearby(at: Geo): List<Veh>
}
