/*
 * A latitude/longitude pair in degrees, as GeoMath's trigonometry expects.
 */
package py.com.voltrider.shared

data class Geo(val lat: Double, val lng: Double)
