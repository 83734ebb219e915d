/*
 * Keeps process-wide settings and chooses how the app reaches its data. init must run first,
 * because prefs is lateinit and server, setServer, connect and mapStyleUrl all read it. connect
 * probes the stored server and swaps backend between RemoteBackend and OfflineBackend, and
 * mapStyleUrl follows that choice. searchPlaces merges local PLACES matches with Nominatim
 * results.
 */
package py.com.voltrider.shared

import android.content.Context
import android.content.SharedPreferences
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import org.json.JSONArray
import org.json.JSONObject
import java.net.URLEncoder

object Volt {
    lateinit var prefs: SharedPreferences
    private var defaultServer: String = ""
    var backend: Backend = OfflineBackend()
        private set

    fun init(ctx: Context, defServer: String) {
        prefs = ctx.getSharedPreferences("volt", Context.MODE_PRIVATE)
        defaultServer = defServer
    }

    /**
     * Falls back to defaultServer when no server has been saved.
     */
    val server: String get() = prefs.getString("server", defaultServer) ?: defaultServer
    fun setServer(v: String) = prefs.edit().putString("server", v.trim()).apply()

    // Detección automática: si el backend responde, usar el servidor; si no, autónomo.
    suspend fun connect(): Boolean = withContext(Dispatchers.IO) {
        // A network error, timeout or non-JSON reply all become false, so the backend drops to
        // offline.
        val ok = runCatching {
            val j = JSONObject(Http.get(server.trimEnd('/') + "/api/config", timeout = 3500))
            j.has("tariffs")
        }.getOrDefault(false)
        backend = if (ok) RemoteBackend(server) else OfflineBackend()
        ok
    }

    // URL de estilo de mapa vía el backend cuando está en línea; si no, OpenFreeMap.
    val mapStyleUrl: String
        get() = if (backend.online) "${server.trimEnd('/')}/api/map-style"
                else "https://tiles.openfreemap.org/styles/dark"

    // Autocomplete de lugares: lista local + búsqueda en OpenStreetMap Nominatim.
    suspend fun searchPlaces(q: String): List<Place> = withContext(Dispatchers.IO) {
        val local = PLACES.filter { it.name.contains(q, true) || it.area.contains(q, true) }
        // Queries under 3 characters return only local matches and skip the network.
        if (q.length < 3) return@withContext local
        val remote = runCatching {
            val enc = URLEncoder.encode(q, "UTF-8")
            val url = "https://nominatim.openstreetmap.org/search?format=json&limit=6" +
                "&countrycodes=py&viewbox=-57.70,-25.20,-57.40,-25.40&bounded=1&q=$enc"
            val arr = JSONArray(Http.get(url, timeout = 5000))
            (0 until arr.length()).map {
                val o = arr.getJSONObject(it)
                // For example, "Centro, Asunción, Paraguay" gives name "Centro" and area
                // "Asunción, Paraguay".
                val parts = o.optString("display_name").split(",").map { s -> s.trim() }
                // A missing lat or lon throws, and runCatching then discards the whole remote
                // list.
                Place(parts.first(), o.getString("lat").toDouble(), o.getString("lon").toDouble(),
                    parts.drop(1).take(2).joinToString(", "))
            }
        }.getOrDefault(emptyList())
        (local + remote).distinctBy { it.name + it.area }
    }
}
