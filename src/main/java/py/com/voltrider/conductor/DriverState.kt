/*
 * Holds the driver app's observable Compose state and runs a one-second trip loop that polls the
 * backend and moves the map marker. boot, login and reconnect call Volt.connect and
 * Volt.backend.driverLogin, and login saves the code and a logged flag in Volt.prefs. While driver
 * is set and stage is "main", loop calls moveStep on every tick and pings the backend; the ping
 * result can replace active and raise an offer. accept, reject and advance change offer and active
 * directly, and moveStep reads active's status and paths to place the marker.
 */
package py.com.voltrider.conductor

import android.content.Context
import android.os.VibrationEffect
import android.os.Vibrator
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import py.com.voltrider.shared.DriverInfo
import py.com.voltrider.shared.Geo
import py.com.voltrider.shared.GeoMath
import py.com.voltrider.shared.Ride
import py.com.voltrider.shared.Summary
import py.com.voltrider.shared.Volt

/**
 * Estado del conductor + bucle de viaje. Consulta al backend desde el bucle y
 * avanza la posición del marcador por la ruta del viaje.
 */
class DriverState(private val ctx: Context) {
    private val appScope = MainScope()
    /**
     * Launches the block on the main-thread scope and returns at once.
     */
    fun go(block: suspend () -> Unit) { appScope.launch { block() } }

    var stage by mutableStateOf("boot")            // boot | login | main
    var serverOnline by mutableStateOf(false)
    var driver by mutableStateOf<DriverInfo?>(null)
    var code by mutableStateOf(Volt.prefs.getString("code", "CD-1024") ?: "CD-1024")
    var online by mutableStateOf(false)
    var simGps by mutableStateOf(Volt.prefs.getBoolean("simgps", true))
    var pos by mutableStateOf(Geo(-25.3330, -57.5150))
    var bearing by mutableStateOf(0.0)
    var accuracyBad by mutableStateOf(false)

    var offer by mutableStateOf<Ride?>(null);     var offerLeft by mutableIntStateOf(0)
    var active by mutableStateOf<Ride?>(null)
    var finished by mutableStateOf<Ride?>(null)
    var summary by mutableStateOf<Summary?>(null)
    var tab by mutableIntStateOf(0)
    var error by mutableStateOf<String?>(null)

    /**
     * progressKey ties progress to one ride id and status, so a new ride or status change restarts
     * the marker at the start of its path.
     */
    private var progressKey = ""
    private var progress = 0.0
    /**
     * Offer ids that must never be shown again, whether they were accepted, rejected or expired.
     */
    private val dismissed = mutableSetOf<Int>()

    /**
     * progress is capped at 1.0 and only resets when the key changes, so atEnd stays true until
     * the status moves on.
     */
    val atEnd: Boolean get() = progress >= 0.999

    suspend fun boot() {
        serverOnline = Volt.connect()
        // If the logged flag is saved, boot logs in with the saved code and goes to main even when
        // that login fails, which leaves error set.
        if (!Volt.prefs.getBoolean("logged", false)) { stage = "login"; return }
        login(code)                                 // re-entra con el código guardado
        stage = "main"
    }
    suspend fun reconnect() { serverOnline = Volt.connect(); login(code) }

    suspend fun login(c: String) {
        error = null
        runCatching { Volt.backend.driverLogin(c) }
            .onSuccess { d ->
                driver = d; code = d.code
                Volt.prefs.edit().putString("code", d.code).putBoolean("logged", true).apply()
                stage = "main"
                refreshSummary()
            }
            .onFailure { e -> error = "No se pudo ingresar: ${e.message}" }
    }
    fun logout() { Volt.prefs.edit().putBoolean("logged", false).apply(); online = false; stage = "login" }
    /**
     * A failed request keeps the previous summary.
     */
    suspend fun refreshSummary() { val d = driver ?: return; try { summary = Volt.backend.summary(d.id) } catch (_: Throwable) {} }

    /** Bucle de viaje (~1 s). */
    suspend fun loop(gps: () -> Geo?) {
        var t = 0
        while (true) {
            val d = driver
            if (d != null && stage == "main") {
                moveStep(realGps = gps())
                // t counts ticks, so an idle driver polls on ticks 0, 2, 4 and so on, while an
                // active ride polls on every tick.
                val doPoll = t % 2 == 0 || active != null
                if (doPoll) {
                    runCatching { Volt.backend.ping(d.id, online, pos) }.onSuccess { r ->
                        if (r.active != null) { active = r.active; offer = null }
                        else if (active != null && active?.status != "completed") { active = null }
                        r.offer?.let { o ->
                            if (offer == null && active == null && o.id !in dismissed) {
                                offer = o; offerLeft = o.expiresIn ?: 20; vibrate()
                            }
                        }
                    }
                }
                // The countdown drops once per tick whether or not a poll happened, so a 20-tick
                // offer disappears after about 20 seconds and its id is dismissed.
                if (offer != null) { offerLeft -= 1; if (offerLeft <= 0) { offer?.let { dismissed += it.id }; offer = null } }
            }
            t++
            delay(1000)
        }
    }

    /** Avanza el marcador por la geometría de ruta real (o lo fija al GPS real). */
    private fun moveStep(realGps: Geo?) {
        val a = active
        // With simulation off, no fix inside the service area means the GPS is imprecise.
        accuracyBad = !simGps && realGps == null
        // A real fix pins the marker and skips path movement.
        if (!simGps && realGps != null) { pos = realGps; return }
        if (a == null) return
        val path = when (a.status) {
            "accepted" -> a.approach
            "in_progress" -> a.route
            else -> emptyList()
        }
        // A path needs two points to interpolate; "arrived" always maps to an empty path, so the
        // marker snaps to the origin.
        if (path.size < 2) {
            if (a.status == "arrived") pos = a.origin.geo
            return
        }
        val key = "${a.id}-${a.status}"
        if (key != progressKey) { progressKey = key; progress = 0.0 }
        // stepSecs is the number of ticks to cover the path: the approach takes 20, and a trip
        // takes km times 6 clamped to 30..60, so 4 km gives 24 and becomes 30, while 12 km gives
        // 72 and becomes 60.
        val stepSecs = if (a.status == "accepted") 20.0 // acercamiento más corto
        else kotlin.math.max(30.0, kotlin.math.min(60.0, a.km * 6))
        progress = kotlin.math.min(1.0, progress + 1.0 / stepSecs)
        val (p, b) = GeoMath.along(path, progress)
        pos = p; bearing = b
    }

    private fun vibrate() {
        try {
            val v = ctx.getSystemService(Context.VIBRATOR_SERVICE) as Vibrator
            // The waveform waits 0 ms, vibrates 300 ms, pauses 150 ms and vibrates 300 ms; -1
            // means it does not repeat.
            @Suppress("DEPRECATION")
            v.vibrate(VibrationEffect.createWaveform(longArrayOf(0, 300, 150, 300), -1))
        } catch (_: Throwable) {}
    }

    suspend fun accept() {
        val o = offer ?: return; val d = driver ?: return
        // The offer is dismissed before the request, so a failed accept does not bring it back; on
        // success the marker jumps to the first approach point.
        dismissed += o.id; offer = null
        runCatching { Volt.backend.accept(o.id, d.id) }
            .onSuccess { r -> error = null; active = r; pos = r.approach.firstOrNull() ?: pos }
            .onFailure { e -> error = e.message }
    }

    suspend fun reject() {
        val o = offer ?: return; dismissed += o.id; offer = null
        // With no driver the offer is still dismissed locally and no request is sent.
        try { Volt.backend.reject(o.id, driver?.id ?: return) } catch (_: Throwable) {}
    }

    suspend fun advance() {
        val a = active ?: return
        // Any status other than accepted or arrived advances to completed.
        val next = when (a.status) { "accepted" -> "arrived"; "arrived" -> "in_progress"; else -> "completed" }
        // The marker moves before the request, so it stays there even if setStatus fails; the
        // failure is kept in error, which the trip screen shows.
        if (next == "arrived") pos = a.origin.geo
        if (next == "completed") pos = a.dest.geo
        error = null
        // A completed ride moves into finished, clears active and refreshes the summary.
        runCatching { Volt.backend.setStatus(a.id, next) }.onSuccess { r ->
            if (next == "completed") { finished = r; active = null; refreshSummary() } else active = r
        }.onFailure { e -> error = e.message }
    }
}
