// Stand-in for the MapLibre Android SDK, whose native renderer cannot run here (see README):
// only the members that VoltMap calls, keeping what it is handed; nothing is drawn.
package org.maplibre.android.style.sources

import org.maplibre.geojson.FeatureCollection

open class Source(val id: String)

class GeoJsonSource(id: String) : Source(id) {
    var featureCollection: FeatureCollection? = null
        private set
    fun setGeoJson(fc: FeatureCollection) { featureCollection = fc }
}
