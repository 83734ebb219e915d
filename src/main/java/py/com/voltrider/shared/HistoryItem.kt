/*
 * One past ride as listed by Backend.history; price is an Int and driver may be null.
 */
package py.com.voltrider.shared

data class HistoryItem(
    val code: String, val status: String, val type: String, val origin: String,
    val dest: String, val price: Int, val driver: String?, val date: String,
)
