package py.com.voltrider.shared

/** Resultado del ping. */
data class PingResult(val offer: Ride?, val active: Ride?)
