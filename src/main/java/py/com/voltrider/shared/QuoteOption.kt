/*
 * One ride type's price, eta text and duration in minutes.
 */
package py.com.voltrider.shared

data class QuoteOption(val type: String, val price: Int, val eta: String, val durationMin: Int)
