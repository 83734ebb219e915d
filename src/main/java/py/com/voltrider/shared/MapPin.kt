package py.com.voltrider.shared

/** Pin sobre el mapa. */
data class MapPin(val geo: Geo, val kind: String)
