// Stand-in for the MapLibre Android SDK, whose native renderer cannot run here (see README):
// only the members that VoltMap calls, keeping what it is handed; nothing is drawn.
package org.maplibre.android.style.layers

import org.maplibre.android.style.expressions.Expression

class PropertyValue<T>(val name: String, val value: T)

open class Layer(val id: String, val sourceId: String) {
    val properties = mutableMapOf<String, Any?>()
    fun withProperties(vararg values: PropertyValue<*>) = apply { values.forEach { properties[it.name] = it.value } }
}

class LineLayer(id: String, sourceId: String) : Layer(id, sourceId)
class SymbolLayer(id: String, sourceId: String) : Layer(id, sourceId)

object Property {
    const val LINE_CAP_ROUND = "round"
    const val LINE_JOIN_ROUND = "round"
}

object PropertyFactory {
    fun lineColor(v: String) = PropertyValue("line-color", v)
    fun lineWidth(v: Float) = PropertyValue("line-width", v)
    fun lineOpacity(v: Float) = PropertyValue("line-opacity", v)
    fun lineCap(v: String) = PropertyValue("line-cap", v)
    fun lineJoin(v: String) = PropertyValue("line-join", v)
    fun lineDasharray(v: Array<Float>) = PropertyValue("line-dasharray", v)
    fun iconImage(v: Expression) = PropertyValue("icon-image", v)
    fun iconAllowOverlap(v: Boolean) = PropertyValue("icon-allow-overlap", v)
    fun iconIgnorePlacement(v: Boolean) = PropertyValue("icon-ignore-placement", v)
}
