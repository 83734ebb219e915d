// Stand-in for the MapLibre Android SDK, whose native renderer cannot run here (see README):
// only the members that VoltMap calls, keeping what it is handed; nothing is drawn.
package org.maplibre.android

import android.content.Context

class MapLibre private constructor(val context: Context) {
    companion object {
        private var instance: MapLibre? = null
        /**
         * Only stores the context; MapLibre also initializes its native side.
         */
        fun getInstance(ctx: Context): MapLibre = instance ?: MapLibre(ctx.applicationContext ?: ctx).also { instance = it }
    }
}
