/*
 * Groups earnings, trip totals, hour pairs and recent trips into one immutable value.
 */
package py.com.voltrider.shared

data class Summary(
    val earnings: Int, val gross: Int, val trips: Int, val rating: Double,
    val acceptance: Int, val hours: List<Pair<Int, Int>>, val recent: List<RecentTrip>,
)
