package py.com.voltrider.shared

/**
 * Error del backend. `code` es el código HTTP; `msg` viene del campo
 * `message` de la respuesta de la API.
 */
class ApiException(val code: Int, msg: String) : Exception(msg)
