/*
 * Holds a vehicle's type, coordinates and bearing; bearing defaults to 0.0, real to false.
 */
package py.com.voltrider.shared

data class Veh(
    val id: Int, val type: String, val lat: Double, val lng: Double,
    val bearing: Double = 0.0, val real: Boolean = false,
)
