/*
 * Bundles route, distance, minutes and priced options.
 */
package py.com.voltrider.shared

/** Cotización de un trayecto. */
data class Quote(val route: List<Geo>, val km: Double, val min: Int, val options: List<QuoteOption>) {
    /**
     * Finds the first option of that type, else null.
     */
    fun option(type: String) = options.firstOrNull { it.type == type }
}
