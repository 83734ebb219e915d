// Stand-in for the MapLibre Android SDK, whose native renderer cannot run here (see README):
// only the members that VoltMap calls, keeping what it is handed; nothing is drawn.
package org.maplibre.android.maps

import android.content.Context
import android.graphics.Bitmap
import android.os.Bundle
import android.view.View
import org.maplibre.android.camera.CameraPosition
import org.maplibre.android.camera.CameraUpdate
import org.maplibre.android.style.layers.Layer
import org.maplibre.android.style.sources.Source

fun interface OnMapReadyCallback { fun onMapReady(map: MapLibreMap) }

/** A plain view; the map itself is created at once. */
class MapView(ctx: Context) : View(ctx) {
    private val map = MapLibreMap()
    init { setBackgroundColor(0xFF1F1F24.toInt()) }
    /**
     * The lifecycle calls do nothing; MapLibre's MapView runs its renderer through them.
     */
    fun onCreate(state: Bundle?) {}
    fun onStart() {}
    fun onResume() {}
    fun onPause() {}
    fun onStop() {}
    fun onDestroy() {}
    fun getMapAsync(callback: OnMapReadyCallback) = callback.onMapReady(map)
}

class UiSettings {
    var isRotateGesturesEnabled = true
    var isTiltGesturesEnabled = true
    var isCompassEnabled = true
    var isLogoEnabled = true
    var attributionGravity = 0
    /**
     * The margins are ignored; MapLibre moves the attribution by them.
     */
    fun setAttributionMargins(left: Int, top: Int, right: Int, bottom: Int) {}
}

class MapLibreMap {
    fun interface OnCameraIdleListener { fun onCameraIdle() }

    val uiSettings = UiSettings()
    var cameraPosition = CameraPosition(null, 0.0)
    var style: Style? = null
        private set
    private val idleListeners = mutableListOf<OnCameraIdleListener>()

    fun addOnCameraIdleListener(l: OnCameraIdleListener) { idleListeners += l }
    /**
     * The style is loaded at once on this call; MapLibre loads it asynchronously and calls back
     * later.
     */
    fun setStyle(builder: Style.Builder, loaded: Style.OnStyleLoaded) =
        loaded.onStyleLoaded(Style(builder.uri).also { style = it })
    /** The camera jumps to the end of the animation, which then settles. */
    fun animateCamera(update: CameraUpdate, durationMs: Int) {
        cameraPosition = update.next(cameraPosition)
        idleListeners.forEach { it.onCameraIdle() }
    }
}

class Style(val uri: String?) {
    fun interface OnStyleLoaded { fun onStyleLoaded(style: Style) }

    class Builder {
        var uri: String? = null
            private set
        fun fromUri(u: String) = apply { uri = u }
    }

    val images = mutableMapOf<String, Bitmap>()
    val sources = mutableMapOf<String, Source>()
    val layers = mutableListOf<Layer>()

    fun addImage(name: String, image: Bitmap) { images[name] = image }
    fun addSource(s: Source) { sources[s.id] = s }
    fun addLayer(l: Layer) { layers += l }
    @Suppress("UNCHECKED_CAST")
    fun <T : Source> getSourceAs(id: String): T? = sources[id] as T?
}
