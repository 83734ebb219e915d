/*
 * Summarizes a past trip: code, destination, price, time and method.
 */
package py.com.voltrider.shared

data class RecentTrip(val code: String, val dest: String, val price: Int, val time: String, val method: String)
