// Stand-in for the MapLibre Android SDK, whose native renderer cannot run here (see README):
// only the members that VoltMap calls, keeping what it is handed; nothing is drawn.
package org.maplibre.android.style.expressions

class Expression(val operator: String, vararg val args: Any) {
    companion object {
        fun get(key: String) = Expression("get", key)
    }
}
