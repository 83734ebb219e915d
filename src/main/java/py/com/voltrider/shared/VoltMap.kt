/*
 * Hosts a MapLibre MapView inside Compose, ties it to the host lifecycle, loads a style once, and
 * then pushes vehicles, route lines and pins into GeoJSON sources as the inputs change. The map
 * and style arrive asynchronously. setupStyle registers the bitmap icons, four empty sources and
 * their layers before the style and map are published to Compose state. Publishing them re-runs
 * the effects keyed on them, and until then those effects return early, so no source is written
 * before it exists. Vehicle updates glide over 24 frames, while the fit and follow effects animate
 * the camera independently, and whichever runs later wins. Every marker image is drawn on a Canvas
 * at the display density, under the names that the features' "icon" property refers to.
 */
package py.com.voltrider.shared

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Matrix
import android.graphics.Paint
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.compose.ui.viewinterop.AndroidView
import androidx.core.graphics.PathParser
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.compose.LocalLifecycleOwner
import kotlinx.coroutines.delay
import org.maplibre.android.MapLibre
import org.maplibre.android.camera.CameraPosition
import org.maplibre.android.camera.CameraUpdateFactory
import org.maplibre.android.geometry.LatLng
import org.maplibre.android.geometry.LatLngBounds
import org.maplibre.android.maps.MapLibreMap
import org.maplibre.android.maps.MapView
import org.maplibre.android.maps.Style
import org.maplibre.android.style.expressions.Expression
import org.maplibre.android.style.layers.LineLayer
import org.maplibre.android.style.layers.Property
import org.maplibre.android.style.layers.PropertyFactory
import org.maplibre.android.style.layers.SymbolLayer
import org.maplibre.android.style.sources.GeoJsonSource
import org.maplibre.geojson.Feature
import org.maplibre.geojson.FeatureCollection
import org.maplibre.geojson.LineString
import org.maplibre.geojson.Point

/**
 * MapLibre map surface; it only renders the state it is given.
 *
 * @param vehicles live vehicle positions, smoothly tweened between updates so motion glides.
 * @param route the trip path (solid line); [approach] the dashed pickup approach.
 * @param pins origin / destination / passenger / "you" markers.
 * @param fitPoints when [fitKey] changes these points are fit-bounded into view.
 * @param follow while non-null the camera glides to this spot at [followZoom].
 * @param onCameraIdle receives the map centre whenever a pan/zoom settles.
 * @param initial/initialZoom the first look, used before any fit or follow takes over.
 */
@Composable
fun VoltMap(
    modifier: Modifier = Modifier,
    vehicles: List<Veh> = emptyList(),
    route: List<Geo> = emptyList(),
    approach: List<Geo> = emptyList(),
    pins: List<MapPin> = emptyList(),
    fitPoints: List<Geo> = emptyList(),
    fitKey: Any? = null,
    follow: Geo? = null,
    followZoom: Double = 16.0,
    initial: Geo = DEFAULT_ORIGIN.geo,
    initialZoom: Double = 14.2,
    // Padding kept clear at the top and bottom when fitting points into view.
    padTop: Dp = 140.dp,
    padBottom: Dp = 360.dp,
    onCameraIdle: ((Geo) -> Unit)? = null,
) {
    val ctx = LocalContext.current
    val density = LocalDensity.current
    val lifecycle = LocalLifecycleOwner.current.lifecycle
    // Both stay null until the style callback fires, and every effect below that reads them
    // returns early until then.
    var ml by remember { mutableStateOf<MapLibreMap?>(null) }
    var style by remember { mutableStateOf<Style?>(null) }

    // Remembered so the view survives recomposition; MapLibre.getInstance must run before the
    // MapView is built, and onCreate(null) starts it without saved state.
    val mapView = remember {
        MapLibre.getInstance(ctx)
        MapView(ctx).apply { onCreate(null) }
    }
    // MapView must follow the host lifecycle.
    DisposableEffect(lifecycle) {
        // Only start, resume, pause and stop are forwarded, because creation happens in the
        // remember block and destruction in onDispose.
        val obs = LifecycleEventObserver { _, e ->
            when (e) {
                Lifecycle.Event.ON_START -> mapView.onStart()
                Lifecycle.Event.ON_RESUME -> mapView.onResume()
                Lifecycle.Event.ON_PAUSE -> mapView.onPause()
                Lifecycle.Event.ON_STOP -> mapView.onStop()
                else -> {}
            }
        }
        // addObserver replays ON_START and ON_RESUME when the host is already started or resumed.
        lifecycle.addObserver(obs)
        // On dispose the view is taken down through pause, stop and destroy in that order,
        // whatever state the host is in.
        onDispose {
            lifecycle.removeObserver(obs)
            mapView.onPause(); mapView.onStop(); mapView.onDestroy()
        }
    }

    // Keyed on Unit, so setup runs once and the lambdas keep the initial, initialZoom and
    // onCameraIdle values from the first composition; later changes to those parameters are not
    // seen here.
    LaunchedEffect(Unit) {
        mapView.getMapAsync { m ->
            m.uiSettings.apply {
                isRotateGesturesEnabled = false
                isTiltGesturesEnabled = false
                isCompassEnabled = false
                isLogoEnabled = false
                // The margins are passed as raw numbers, not converted through density like the
                // fit padding is.
                attributionGravity = android.view.Gravity.BOTTOM or android.view.Gravity.START
                setAttributionMargins(16, 0, 0, 16)
            }
            m.cameraPosition = CameraPosition.Builder()
                .target(LatLng(initial.lat, initial.lng)).zoom(initialZoom).build()
            // Fires after every settled move, including the animations started by the fit and
            // follow effects below.
            m.addOnCameraIdleListener {
                m.cameraPosition.target?.let { t -> onCameraIdle?.invoke(Geo(t.latitude, t.longitude)) }
            }
            // Images, sources and layers are added inside the load callback, before style and ml
            // are set, so effects that look up "veh", "route" and the other sources find them.
            m.setStyle(Style.Builder().fromUri(Volt.mapStyleUrl)) { s ->
                setupStyle(ctx, s)
                style = s; ml = m
            }
        }
    }

    // ── Vehicles: tween last-known → target so the icon glides instead of jumping ──
    val shown = remember { mutableMapOf<Int, Veh>() }
    // Restarts whenever the vehicle list changes or the style first becomes available.
    LaunchedEffect(vehicles, style) {
        val s = style ?: return@LaunchedEffect
        val start = shown.toMap()
        // 24 steps 40 ms apart make about a one-second glide, and k ends at exactly 1.0 so the
        // last frame lands on the target.
        for (i in 1..24) {
            val k = i / 24.0
            (s.getSourceAs<GeoJsonSource>("veh"))?.setGeoJson(FeatureCollection.fromFeatures(
                vehicles.map { v ->
                    val f = start[v.id]
                    // Linear blend: with a previous lat of -25.30, a target of -25.28 and i = 12
                    // (k = 0.5), the frame uses -25.29; ids with no previous entry appear straight
                    // at their target.
                    val lat = if (f != null) f.lat + (v.lat - f.lat) * k else v.lat
                    val lng = if (f != null) f.lng + (v.lng - f.lng) * k else v.lng
                    Feature.fromGeometry(Point.fromLngLat(lng, lat)).apply {
                        // "auto" maps to "auto" and every other type to "moto", with "-hi" added
                        // for real vehicles, e.g. an auto with real = true becomes "auto-hi".
                        addStringProperty("icon", ((if (v.type == "auto") "auto" else "moto") + if (v.real) "-hi" else ""))
                    }
                }
            ))
            // With no previous positions nothing can move, so one frame is drawn and the loop
            // ends.
            if (start.isEmpty()) break
            delay(40)
        }
        // Targets become the starting points of the next tween; ids absent from the new list are
        // dropped.
        shown.clear(); vehicles.forEach { shown[it.id] = it }
    }

    // ── Path layers, pins ──
    LaunchedEffect(route, approach, pins, style) {
        // Route and approach are cleared whenever they have fewer than two points, and each pin's
        // icon name, "pin-" plus its kind, must match one registered in setupStyle.
        val s = style ?: return@LaunchedEffect
        (s.getSourceAs<GeoJsonSource>("route"))?.setGeoJson(lineFeature(route))
        (s.getSourceAs<GeoJsonSource>("approach"))?.setGeoJson(lineFeature(approach))
        (s.getSourceAs<GeoJsonSource>("pins"))?.setGeoJson(FeatureCollection.fromFeatures(
            pins.map { p -> Feature.fromGeometry(Point.fromLngLat(p.geo.lng, p.geo.lat)).apply { addStringProperty("icon", "pin-${p.kind}") } }
        ))
    }

    // ── Fit-bounds ──
    LaunchedEffect(fitKey, ml) {
        // Keyed on fitKey and the map, not on fitPoints, so new points alone do not refit;
        // distinct makes two identical points take the single-point branch, and an empty list
        // leaves the camera alone.
        val m = ml ?: return@LaunchedEffect
        val pts = fitPoints.distinct()
        // Converts dp to whole pixels with the current density, as newLatLngBounds expects pixel
        // padding.
        fun px(dp: Dp) = with(density) { dp.roundToPx() }
        if (pts.size >= 2) {
            val b = LatLngBounds.Builder().apply { pts.forEach { include(LatLng(it.lat, it.lng)) } }.build()
            m.animateCamera(
                CameraUpdateFactory.newLatLngBounds(b, px(56.dp), px(padTop), px(56.dp), px(padBottom)),
                900
            )
        } else if (pts.size == 1) {
            val g = pts[0]
            // A single point gets a box of ±0.011° around it: at lat -25.30 it spans -25.311 to
            // -25.289, about 2.4 km tall.
            val b = LatLngBounds.Builder()
                .include(LatLng(g.lat + 0.011, g.lng + 0.011))
                .include(LatLng(g.lat - 0.011, g.lng - 0.011))
                .build()
            m.animateCamera(
                CameraUpdateFactory.newLatLngBounds(b, px(24.dp), px(padTop), px(24.dp), px(padBottom)),
                900
            )
        }
    }

    // ── Live follow ──
    LaunchedEffect(follow, ml) {
        // A null follow leaves the camera where it is; the effect does not undo an earlier follow
        // or fit.
        val m = ml ?: return@LaunchedEffect
        if (follow == null) return@LaunchedEffect
        m.animateCamera(
            CameraUpdateFactory.newCameraPosition(
                CameraPosition.Builder().target(LatLng(follow.lat, follow.lng)).zoom(followZoom).build()
            ), 900
        )
    }

    // The factory returns the remembered view, so recomposition reuses it instead of building a
    // new map.
    AndroidView(factory = { mapView }, modifier = modifier)
}

/**
 * A GeoJSON LineString needs at least two positions, so shorter input becomes an empty collection,
 * which clears the drawn line; points go in lng, lat order.
 */
private fun lineFeature(p: List<Geo>): FeatureCollection =
    if (p.size < 2) FeatureCollection.fromFeatures(emptyList())
    else FeatureCollection.fromFeature(
        Feature.fromGeometry(LineString.fromLngLats(p.map { Point.fromLngLat(it.lng, it.lat) }))
    )

/**
 * Images are registered under the names used by the "icon" property, and the order of addLayer
 * sets the stacking: route casing, route line, dashed approach, pins, then vehicles on top.
 */
private fun setupStyle(ctx: Context, s: Style) {
    val d = ctx.resources.displayMetrics.density
    s.addImage("moto", vehicleIcon(d, MOTO_PATH, hi = false))
    s.addImage("auto", vehicleIcon(d, CAR_PATH, hi = false))
    s.addImage("moto-hi", vehicleIcon(d, MOTO_PATH, hi = true))
    s.addImage("auto-hi", vehicleIcon(d, CAR_PATH, hi = true))
    s.addImage("pin-origin", dotIcon(d, Color.parseColor("#34D399")))   // getting picked up FROM here
    s.addImage("pin-pax", dotIcon(d, Color.parseColor("#34D399")))      // your marked spot
    s.addImage("pin-dest", flagIcon(d))                                 // where it ends
    s.addImage("pin-me", meIcon(d))                                     // the "you" beacon

    listOf("route", "approach", "pins", "veh").forEach { s.addSource(GeoJsonSource(it)) }

    // The 10-wide black casing under the 5.5-wide yellow line leaves a dark border of 2.25 on each
    // side.
    s.addLayer(LineLayer("route-casing", "route").withProperties(
        PropertyFactory.lineColor("#000000"), PropertyFactory.lineWidth(10f), PropertyFactory.lineOpacity(0.55f),
        PropertyFactory.lineCap(Property.LINE_CAP_ROUND), PropertyFactory.lineJoin(Property.LINE_JOIN_ROUND)))
    s.addLayer(LineLayer("route-line", "route").withProperties(
        PropertyFactory.lineColor("#FFD60A"), PropertyFactory.lineWidth(5.5f),
        PropertyFactory.lineCap(Property.LINE_CAP_ROUND), PropertyFactory.lineJoin(Property.LINE_JOIN_ROUND)))
    s.addLayer(LineLayer("approach-line", "approach").withProperties(
        PropertyFactory.lineColor("#FFF3A6"), PropertyFactory.lineWidth(4f),
        PropertyFactory.lineDasharray(arrayOf(1.2f, 1.4f)),
        PropertyFactory.lineCap(Property.LINE_CAP_ROUND), PropertyFactory.lineJoin(Property.LINE_JOIN_ROUND)))

    // Overlap is allowed and placement ignored, so pins and vehicles are never hidden by symbol
    // collision.
    s.addLayer(SymbolLayer("pins-l", "pins").withProperties(
        PropertyFactory.iconImage(Expression.get("icon")),
        PropertyFactory.iconAllowOverlap(true), PropertyFactory.iconIgnorePlacement(true)))
    s.addLayer(SymbolLayer("veh-l", "veh").withProperties(
        PropertyFactory.iconImage(Expression.get("icon")),
        PropertyFactory.iconAllowOverlap(true), PropertyFactory.iconIgnorePlacement(true)))
}

/**
 * The size is 38 dp, e.g. 76 px at density 2: a translucent halo at full radius, a solid disc
 * inset 3 dp and a 2.2 dp ring inset 4 dp, with hi swapping dark for yellow.
 */
private fun vehicleIcon(d: Float, pathData: String, hi: Boolean): Bitmap {
    val size = (38 * d).toInt()
    val bmp = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888)
    val c = Canvas(bmp); val p = Paint(Paint.ANTI_ALIAS_FLAG)
    val r = size / 2f
    p.color = Color.parseColor("#55FFD60A"); c.drawCircle(r, r, r, p)
    p.color = if (hi) Color.parseColor("#FFD60A") else Color.parseColor("#111114")
    c.drawCircle(r, r, r - 3 * d, p)
    p.style = Paint.Style.STROKE; p.strokeWidth = 2.2f * d
    p.color = if (hi) Color.WHITE else Color.parseColor("#FFD60A")
    c.drawCircle(r, r, r - 4 * d, p)
    val path = PathParser.createPathFromPathData(pathData)
    // The path is drawn on a 24-unit grid, scaled to 52% of the icon and centred; at size 76, g is
    // 39.52, the scale about 1.647 and the offset 18.24 on each axis.
    val m = Matrix(); val g = size * 0.52f; m.setScale(g / 24f, g / 24f); m.postTranslate((size - g) / 2f, (size - g) / 2f)
    path.transform(m); p.style = Paint.Style.FILL
    p.color = if (hi) Color.parseColor("#141100") else Color.parseColor("#FFD60A")
    c.drawPath(path, p)
    return bmp
}

/**
 * A simple pin dot: a soft halo, a white ring and a solid core, all in [color] except the ring.
 * Used for the pickup and passenger pins.
 */
private fun dotIcon(d: Float, color: Int): Bitmap {
    // 26 dp square: the halo is the colour at alpha 70 of 255, a white disc at 55% of the radius,
    // and the core at 38%, leaving a white band between them.
    val size = (26 * d).toInt(); val bmp = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888)
    val c = Canvas(bmp); val p = Paint(Paint.ANTI_ALIAS_FLAG); val r = size / 2f
    p.color = Color.argb(70, Color.red(color), Color.green(color), Color.blue(color)); c.drawCircle(r, r, r, p)
    p.color = Color.WHITE; c.drawCircle(r, r, r * 0.55f, p)    // white ring
    p.color = color; c.drawCircle(r, r, r * 0.38f, p)
    return bmp
}

/** The "You are here" beacon: a blue dot with a white ring + a soft accuracy halo. */
private fun meIcon(d: Float): Bitmap {
    // 30 dp square, with the ring at 50% and the dot at 36% of the radius, drawn largest first so
    // each smaller circle covers the last.
    val size = (30 * d).toInt(); val bmp = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888)
    val c = Canvas(bmp); val p = Paint(Paint.ANTI_ALIAS_FLAG); val r = size / 2f
    p.color = Color.parseColor("#403B82F6"); c.drawCircle(r, r, r, p)     // accuracy halo
    p.color = Color.WHITE; c.drawCircle(r, r, r * 0.5f, p)                // white ring
    p.color = Color.parseColor("#3B82F6"); c.drawCircle(r, r, r * 0.36f, p) // blue dot
    return bmp
}

/** The destination pin: a yellow round-top teardrop with a dark centre. */
private fun flagIcon(d: Float): Bitmap {
    // At density 1 this is 30×40 px with r = 15: a circle of radius 13 at the top, joined to a
    // triangle whose base sits 9 px below the centre and whose tip is at (15, 38).
    val w = (30 * d).toInt(); val h = (40 * d).toInt(); val bmp = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888)
    val c = Canvas(bmp); val p = Paint(Paint.ANTI_ALIAS_FLAG); val r = w / 2f
    val path = android.graphics.Path().apply {
        addCircle(r, r, r - 2 * d, android.graphics.Path.Direction.CW)
        moveTo(r - r * 0.55f, r + r * 0.6f); lineTo(r, h - 2 * d); lineTo(r + r * 0.55f, r + r * 0.6f); close()
    }
    p.color = Color.parseColor("#FFD60A"); c.drawPath(path, p)
    p.color = Color.parseColor("#141100"); c.drawCircle(r, r, r * 0.38f, p)
    return bmp
}

// 24×24 vector paths for the moto and car icons.
private const val MOTO_PATH = "M19.44,9.03L15.41,5H11v2h3.59l2,2H5c-2.8,0 -5,2.2 -5,5s2.2,5 5,5c2.46,0 4.45,-1.69 4.9,-4h1.65l2.77,-2.77c-0.21,0.54 -0.32,1.14 -0.32,1.77 0,2.8 2.2,5 5,5s5,-2.2 5,-5c0,-2.65 -1.97,-4.77 -4.56,-4.97zM7.82,15C7.4,16.15 6.28,17 5,17c-1.63,0 -3,-1.37 -3,-3s1.37,-3 3,-3c1.28,0 2.4,0.85 2.82,2H5v2h2.82zM19,17c-1.66,0 -3,-1.34 -3,-3s1.34,-3 3,-3 3,1.34 3,3 -1.34,3 -3,3z"
/**
 * vehicleIcon divides by 24 when scaling, so a path drawn on another grid size would come out
 * misplaced.
 */
private const val CAR_PATH = "M18.92,6.01C18.72,5.42 18.16,5 17.5,5h-11c-0.66,0 -1.21,0.42 -1.42,1.01L3,12v8c0,0.55 0.45,1 1,1h1c0.55,0 1,-0.45 1,-1v-1h12v1c0,0.55 0.45,1 1,1h1c0.55,0 1,-0.45 1,-1v-8l-2.08,-5.990zM6.5,16c-0.83,0 -1.5,-0.67 -1.5,-1.5S5.67,13 6.5,13s1.5,0.67 1.5,1.5S7.33,16 6.5,16zM17.5,16c-0.83,0 -1.5,-0.67 -1.5,-1.5s0.67,-1.5 1.5,-1.5 1.5,0.67 1.5,1.5 -0.67,1.5 -1.5,1.5zM5,11l1.5,-4.5h11L19,11L5,11z"
