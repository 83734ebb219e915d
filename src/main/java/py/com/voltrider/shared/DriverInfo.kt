/*
 * Driver profile returned by Backend.driverLogin; phone and vehicle details may be null.
 */
package py.com.voltrider.shared

data class DriverInfo(
    val id: Int, val code: String, val name: String, val phone: String?,
    val vehicleType: String, val model: String?, val color: String?,
    val plate: String?, val rating: Double,
)
