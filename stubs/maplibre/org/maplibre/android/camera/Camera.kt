// Stand-in for the MapLibre Android SDK, whose native renderer cannot run here (see README):
// only the members that VoltMap calls, keeping what it is handed; nothing is drawn.
package org.maplibre.android.camera

import org.maplibre.android.geometry.LatLng
import org.maplibre.android.geometry.LatLngBounds

class CameraPosition(val target: LatLng?, val zoom: Double) {
    class Builder {
        private var target: LatLng? = null
        private var zoom = 0.0
        fun target(t: LatLng) = apply { target = t }
        fun zoom(z: Double) = apply { zoom = z }
        fun build() = CameraPosition(target, zoom)
    }
}

/** Turns the current camera position into the next one. */
class CameraUpdate(val next: (CameraPosition) -> CameraPosition)

object CameraUpdateFactory {
    fun newCameraPosition(p: CameraPosition) = CameraUpdate { p }
    /**
     * Keeps the zoom and ignores the padding; MapLibre picks a zoom that fits the padded bounds.
     */
    fun newLatLngBounds(b: LatLngBounds, left: Int, top: Int, right: Int, bottom: Int) =
        CameraUpdate { CameraPosition(b.center, it.zoom) }
}
