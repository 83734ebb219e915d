/*
 * Named coordinate with an optional area.
 */
package py.com.voltrider.shared

data class Place(val name: String, val lat: Double, val lng: Double, val area: String = "") {
    /**
     * Builds a fresh Geo on each read.
     */
    val geo get() = Geo(lat, lng)
}
