/*
 * Draws the full-screen trip view while a ride is active: a map with the driver's vehicle, the
 * route still to cover and the pickup and destination pins, a top status bar with a key-data
 * panel, and a bottom sheet of actions. ride.status picks the leg. "accepted" and "arrived" aim at
 * the origin and anything else at the destination, and the same choice drives the titles, the path
 * fed to the map and the navigation button. The remaining distance left is computed once and
 * reused for the panel, the ETA and TripSheetContent. All inputs come from DriverState and the
 * Ride, so the screen keeps no state of its own.
 */
package py.com.voltrider.conductor

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import py.com.voltrider.shared.BottomSheetCard
import py.com.voltrider.shared.ConnectionChip
import py.com.voltrider.shared.GeoMath
import py.com.voltrider.shared.GhostButton
import py.com.voltrider.shared.MapPin
import py.com.voltrider.shared.Panel
import py.com.voltrider.shared.Ride
import py.com.voltrider.shared.Veh
import py.com.voltrider.shared.VoltColors
import py.com.voltrider.shared.VoltMap
import py.com.voltrider.shared.gs
import py.com.voltrider.shared.km

@Composable
fun TripScreen(s: DriverState, a: Ride) {
    // Read once here and also passed to TripSheetContent, so every call, message and navigation
    // intent starts from the same Context.
    val ctx = LocalContext.current
    // "arrived" still counts as pickup, so the target stays at the origin until the trip is in
    // progress.
    val toPickup = a.status == "accepted" || a.status == "arrived"
    // target is what the navigation buttons open and what the straight-line fallback for left
    // measures to.
    val target = if (toPickup) a.origin else a.dest
    // Only "accepted" and "in_progress" get a trimmed polyline. "arrived" and any other status get
    // an empty path, so the map draws no line for them.
    val path = when (a.status) {
        "accepted"    -> GeoMath.remaining(a.approach, s.pos)
        "in_progress" -> GeoMath.remaining(a.route, s.pos)   // recortado → se "come" el progreso
        else          -> emptyList()
    }
    // With fewer than two path points there is no polyline to measure, so this falls back to
    // straight-line km from the driver to the target. "arrived" always takes this branch.
    val left = if (path.size > 1) GeoMath.pathKm(path) else GeoMath.km(s.pos, target.geo)

    // The map fills the box first, and the status column and bottom sheet are drawn over it in
    // that order. The driver is the only vehicle on the map, with "moto" as its type when s.driver
    // is null. The camera starts at s.pos and follows it, at zoom 15.6 both times.
    Box(Modifier.fillMaxSize()) {
        // The same trimmed path goes to approachPath while "accepted" and to path otherwise, so
        // the map styles the two legs differently.
        VoltMap(
            Modifier.fillMaxSize(),
            vehicles = listOf(Veh(-1, s.driver?.vehicleType ?: "moto", s.pos.lat, s.pos.lng, s.bearing, true)),
            route = if (a.status == "accepted") emptyList() else path,
            approach = if (a.status == "accepted") path else emptyList(),
            pins = listOf(
                MapPin(a.origin.geo, if (toPickup) "pax" else "origin"),
                MapPin(a.dest.geo, "dest"),
            ),
            initial = s.pos, initialZoom = 15.6,
            follow = s.pos, followZoom = 15.6,
        )

        // ── barra superior: estado + conexión ──
        Column(Modifier.statusBarsPadding().padding(16.dp)) {
            // The top title uses the same three-way split on status as the sheet title below, in
            // uppercase, so both must change together when a status is added.
            Row(verticalAlignment = Alignment.CenterVertically) {
                Text(
                    text = when (a.status) {
                        "accepted" -> "EN CAMINO AL PASAJERO"; "arrived" -> "ESPERANDO AL PASAJERO"; else -> "EN VIAJE"
                    },
                    color = VoltColors.yellow, fontSize = 16.sp, fontWeight = FontWeight.Black,
                    letterSpacing = 1.sp, modifier = Modifier.weight(1f),
                )
                // ConnectionChip reflects s.serverOnline, a separate field from the s.online
                // toggle in the tab bar.
                ConnectionChip(s.serverOnline)
            }
            Spacer(Modifier.height(10.dp))
            // ── datos clave en panel ──
            Panel(Modifier.fillMaxWidth(), bg = Color(0xF2141417)) {
                Column(Modifier.padding(horizontal = 14.dp, vertical = 10.dp)) {
                    Text(
                        if (toPickup) "RECOGER EN ORIGEN" else "DESTINO",
                        color = VoltColors.muted, fontSize = 10.sp, fontWeight = FontWeight.Black, letterSpacing = 1.5.sp,
                    )
                    // A blank label falls back to "El pasajero" so the line is never empty.
                    Text(
                        (if (toPickup) a.origin else a.dest).name.ifBlank { "El pasajero" },
                        color = VoltColors.text, fontSize = 17.sp, fontWeight = FontWeight.Bold,
                        maxLines = 2, overflow = TextOverflow.Ellipsis,
                    )
                    // The passenger line is left out when the name is null or blank, so the panel
                    // shrinks instead of showing an empty row.
                    if (!a.passengerName.isNullOrBlank())
                        Text(a.passengerName, color = VoltColors.muted, fontSize = 12.sp, maxLines = 1, overflow = TextOverflow.Ellipsis)
                    Spacer(Modifier.height(6.dp))
                    Row(verticalAlignment = Alignment.CenterVertically) {
                        // For example, left 3.0 shows km(3.0) and an ETA of 6 min, since 3.0 × 2.2
                        // = 6.6 truncates to 6. Left 0.3 gives 0.66, which truncates to 0 and is
                        // raised to 1 min.
                        Text(km(left), color = VoltColors.yellow, fontSize = 15.sp, fontWeight = FontWeight.Black)
                        // The ETA comes from the same left distance, so it shrinks as the path is
                        // trimmed.
                        Text("  ·  ${maxOf(1, (left * 2.2).toInt())} min",
                            color = VoltColors.blue, fontSize = 15.sp, fontWeight = FontWeight.Black)
                        Text("  ·  " + gs(a.price), color = VoltColors.green, fontSize = 14.sp, fontWeight = FontWeight.Bold)
                    }
                    // The error text appears under the figures only while s.error is non-null.
                    s.error?.let { Text(it, color = VoltColors.red, fontSize = 12.sp) }
                }
            }
        }

        // ── hoja inferior con las acciones ──
        BottomSheetCard(Modifier.align(Alignment.BottomCenter).navigationBarsPadding()) {
            Text(
                text = when (a.status) {
                    "accepted" -> "En camino al pasajero"
                    "arrived" -> "Esperando al pasajero"
                    else -> "En viaje"
                },
                color = VoltColors.yellow, fontWeight = FontWeight.Black, fontSize = 14.sp, letterSpacing = 1.sp,
            )
            Spacer(Modifier.height(8.dp))
            // TripSheetContent gets the same toPickup, target and left, so the sheet's heading and
            // distance agree with the top panel.
            TripSheetContent(a, s, ctx, toPickup, target, left)
            // Both buttons open navigation to target. Only the label and colour change between the
            // pickup leg and the trip leg.
            if (toPickup) {
                GhostButton("📍  DIBUJAR RUTA AL PASAJERO", { ctx.launchNavigation(target.geo) }, Modifier.fillMaxWidth(), color = VoltColors.blue)
                // This hint shows only during pickup and only while s.accuracyBad is true.
                if (s.accuracyBad) GhostButton("SUBÍ AL DRIVER · GPS impreciso", {}, Modifier.fillMaxWidth(), color = VoltColors.muted)
            } else {
                GhostButton("🗺  LLEVAR AL PASAJERO AL DESTINO", { ctx.launchNavigation(target.geo) }, Modifier.fillMaxWidth(), color = VoltColors.yellow)
            }
            // The call button shows in every status.
            GhostButton("📞  Llamar al pasajero", { ctx.callPhone(a.passengerPhone) }, Modifier.fillMaxWidth(), color = VoltColors.green)
        }
    }
}
