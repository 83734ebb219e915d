/*
 * Turns trip targets and the passenger's phone into map, dial and SMS intents, and starts them all
 * through open, which swallows any exception from startActivity.
 */
package py.com.voltrider.conductor

import android.content.Context
import android.content.Intent
import android.net.Uri
import py.com.voltrider.shared.Geo

// Trip panel actions: the phone's own map, dialer and messaging apps take over from here.

/** Opens a map app with the target; a phone without one leaves the trip screen as it is. */
fun Context.launchNavigation(g: Geo) = open(Intent(Intent.ACTION_VIEW, Uri.parse("geo:${g.lat},${g.lng}?q=${g.lat},${g.lng}")))

fun Context.callPhone(phone: String?) = open(Intent(Intent.ACTION_DIAL, Uri.parse("tel:${phone ?: ""}")))

fun Context.messagePhone(phone: String?) = open(Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:${phone ?: ""}")))

/**
 * Each action returns Unit, so callers get no signal when nothing opens.
 */
private fun Context.open(i: Intent) { runCatching { startActivity(i) } }
