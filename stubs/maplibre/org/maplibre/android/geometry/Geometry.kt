// Stand-in for the MapLibre Android SDK, whose native renderer cannot run here (see README):
// only the members that VoltMap calls, keeping what it is handed; nothing is drawn.
package org.maplibre.android.geometry

data class LatLng(val latitude: Double, val longitude: Double)

class LatLngBounds(val south: Double, val west: Double, val north: Double, val east: Double) {
    val center get() = LatLng((south + north) / 2, (west + east) / 2)

    class Builder {
        private val points = mutableListOf<LatLng>()
        fun include(p: LatLng) = apply { points += p }
        // One point gives zero-size bounds here; MapLibre throws for fewer than two points.
        fun build() = LatLngBounds(points.minOf { it.latitude }, points.minOf { it.longitude },
            points.maxOf { it.latitude }, points.maxOf { it.longitude })
    }
}
