/*
 * Exposes the device's latitude and longitude to Compose as state that other composables can
 * observe. Permission is requested when tracking is enabled and not yet granted. The result is
 * stored in `granted`, which is a key of the listener effect, so granting permission at runtime
 * starts updates straight away. While permission and `enabled` both hold, a listener on the GPS
 * and network providers writes each fix into the returned state, and disposing the effect
 * unregisters it.
 */
package py.com.voltrider.shared

import android.Manifest
import android.content.Context
import android.content.pm.PackageManager
import android.location.LocationListener
import android.location.LocationManager
import android.os.Looper
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.State
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.platform.LocalContext
import androidx.core.content.ContextCompat

@Composable
fun rememberGps(enabled: Boolean = true): State<Geo?> {
    val ctx = LocalContext.current
    // Starts as null and stays null until a cached or live fix arrives, so callers must handle
    // null.
    val pos = remember { mutableStateOf<Geo?>(null) }
    var granted by remember { mutableStateOf(hasPerm(ctx)) }

    val askPerm = rememberLauncherForActivityResult(
        ActivityResultContracts.RequestMultiplePermissions()
    ) { res -> granted = res.values.any { it } }

    // Keyed only on `enabled`, so the prompt is shown again only when `enabled` changes back to
    // true.
    LaunchedEffect(enabled) {
        if (enabled && !granted) {
            askPerm.launch(
                arrayOf(
                    Manifest.permission.ACCESS_FINE_LOCATION,
                    Manifest.permission.ACCESS_COARSE_LOCATION
                )
            )
        }
    }

    // Keyed on both flags, so changing either one runs onDispose for the old listener before a new
    // one is registered.
    DisposableEffect(granted, enabled) {
        val lm = ctx.getSystemService(Context.LOCATION_SERVICE) as LocationManager
        val listener = LocationListener { l -> pos.value = Geo(l.latitude, l.longitude) }
        if (granted && enabled) {
            // Any exception aborts the whole loop quietly, so a failure on GPS also skips the
            // network provider.
            runCatching {
                for (provider in listOf(LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER)) {
                    // A cached fix fills `pos` only while it is still null, so GPS's cached fix
                    // takes priority over network's.
                    lm.getLastKnownLocation(provider)?.let { if (pos.value == null) pos.value = Geo(it.latitude, it.longitude) }
                    if (lm.isProviderEnabled(provider)) {
                        // Both providers share one listener, so the newest fix from either
                        // overwrites `pos`. Updates come at most every 2000 ms, and only after 5 m
                        // of movement.
                        lm.requestLocationUpdates(provider, 2000L, 5f, listener, Looper.getMainLooper())
                    }
                }
            }
        }
        // Runs even if nothing was registered; runCatching hides any error from that.
        onDispose { runCatching { lm.removeUpdates(listener) } }
    }
    return pos
}

/**
 * Uses the same either-permission rule as the launcher callback.
 */
private fun hasPerm(ctx: Context): Boolean =
    ContextCompat.checkSelfPermission(ctx, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED ||
    ContextCompat.checkSelfPermission(ctx, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED

/** ¿Estamos dentro de la zona de cobertura de VolTrider (Gran Asunción)? */
fun inServiceArea(g: Geo?): Boolean =
    g != null && g.lat in -25.45..-25.15 && g.lng in -57.75..-57.35
