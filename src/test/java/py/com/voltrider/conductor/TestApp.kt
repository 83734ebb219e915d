/*
 * Helpers for tests that run the app from MainActivity: access to the "volt" preferences that the
 * app reads on start, launchApp to write server and login state before launching, text lookups and
 * waits on a compose rule, clock stepping for the driver loop, and lookup of MapLibre maps and
 * their GeoJSON points. launchApp must run before any compose query because the tests use an empty
 * compose rule.
 */
package py.com.voltrider.conductor

import android.content.Context
import android.content.SharedPreferences
import android.view.View
import android.view.ViewGroup
import androidx.compose.ui.test.junit4.ComposeTestRule
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import java.net.ServerSocket
import org.maplibre.android.maps.MapLibreMap
import org.maplibre.android.maps.MapView
import org.maplibre.android.style.sources.GeoJsonSource
import org.maplibre.geojson.Point

// Helpers shared by the tests that run the app from MainActivity.

fun prefs(): SharedPreferences =
    ApplicationProvider.getApplicationContext<Context>().getSharedPreferences("volt", Context.MODE_PRIVATE)

/** Starts the app against [server]; by default a closed loopback port, so demo mode. */
fun launchApp(server: String = "http://127.0.0.1:${ServerSocket(0).use { it.localPort }}", logged: Boolean = false): ActivityScenario<MainActivity> {
    // commit, not apply, so both values are stored before the activity starts; logged is always
    // written, so each launch resets login state. The default server port is opened and closed at
    // once, leaving nothing listening on it.
    prefs().edit().putString("server", server).putBoolean("logged", logged).commit()
    return ActivityScenario.launch(MainActivity::class.java)
}

/**
 * True as soon as any node's text contains the given text.
 */
fun ComposeTestRule.has(text: String) = onAllNodesWithText(text, substring = true).fetchSemanticsNodes().isNotEmpty()

/** The texts of the (merged) node that shows [text]. */
fun ComposeTestRule.textsAround(text: String): List<String> =
    onNodeWithText(text, substring = true).fetchSemanticsNode().config[SemanticsProperties.Text].map { it.text }

/**
 * waitUntil throws once ms pass without the text appearing, failing the test; the default is 15 s.
 */
fun ComposeTestRule.waitText(text: String, ms: Long = 15_000) = waitUntil(ms) { has(text) }

/**
 * Lets the driver loop run [seconds] ticks of its one-second clock, in small steps so that a
 * backend call on another thread finishes before the clock runs far past it.
 */
fun ComposeTestRule.tick(seconds: Int = 1) {
    // Auto-advance is off while stepping so only these steps move time, and it is turned back on
    // for later waits; e.g. tick(3) runs 30 steps of 100 ms.
    mainClock.autoAdvance = false
    // ignoreFrameDuration moves exactly 100 ms each time, waitForIdle lets recomposition settle,
    // and the short sleep gives other threads time to run.
    repeat(seconds * 10) { mainClock.advanceTimeBy(100, ignoreFrameDuration = true); waitForIdle(); Thread.sleep(5) }
    mainClock.autoAdvance = true
}

/** The map stand-in of the screen shown. */
fun ActivityScenario<MainActivity>.maps(): List<MapLibreMap> {
    // Only maps whose getMapAsync callback has run by the time the walk ends are returned.
    val out = mutableListOf<MapLibreMap>()
    // Walks the whole view tree depth first, asking every MapView for its map.
    fun walk(v: View) { if (v is MapView) v.getMapAsync { out += it }; if (v is ViewGroup) for (i in 0 until v.childCount) walk(v.getChildAt(i)) }
    onActivity { walk(it.window.decorView) }
    return out
}

/** Points of a map source, as (lat, lng). */
fun MapLibreMap.points(source: String): List<Pair<Double, Double>> =
    style?.getSourceAs<GeoJsonSource>(source)?.featureCollection?.features().orEmpty().flatMap { f ->
        when (val g = f.geometry()) {
            is Point -> listOf(g.latitude() to g.longitude())
            is org.maplibre.geojson.LineString -> g.coordinates().map { it.latitude() to it.longitude() }
            else -> emptyList()
        }
    }
