/*
 * Blocking HTTP helper over HttpURLConnection: get and post both go through request, which sets
 * JSON headers, writes a UTF-8 body when one is given and returns the response text. A status of
 * 400 or above becomes an ApiException that carries the server's message field when there is one.
 */
package py.com.voltrider.shared

import java.net.HttpURLConnection
import java.net.URL

import org.json.JSONObject

/** HTTP plano sobre HttpURLConnection. */
object Http {
    fun get(url: String, timeout: Int = 15000): String = request("GET", url, null, timeout)

    fun post(url: String, body: JSONObject, timeout: Int = 20000): String =
        request("POST", url, body.toString(), timeout)

    private fun request(method: String, url: String, body: String?, timeout: Int): String {
        val conn = URL(url).openConnection() as HttpURLConnection
        conn.requestMethod = method
        conn.connectTimeout = timeout
        conn.readTimeout = timeout
        conn.setRequestProperty("Accept", "application/json")
        conn.setRequestProperty("User-Agent", "VoltRider-Demo/1.0 (Android)")
        if (body != null) {
            conn.doOutput = true
            conn.setRequestProperty("Content-Type", "application/json")
            conn.outputStream.use { it.write(body.toByteArray(Charsets.UTF_8)) }
        }
        val code = conn.responseCode
        // Below 400 the text comes from inputStream; otherwise it comes from errorStream, which
        // may be null and then gives an empty text.
        val stream = if (code < 400) conn.inputStream else conn.errorStream
        val text = stream?.bufferedReader(Charsets.UTF_8)?.use { it.readText() } ?: ""
        if (code >= 400) {
            // optString devuelve "" si falta el campo; en ese caso se usa el mensaje genérico
            val msg = runCatching { JSONObject(text).optString("message") }.getOrNull()?.takeIf { it.isNotEmpty() }
            // E.g. a 404 whose body is not JSON or has no message gives ApiException(404, "Error
            // 404").
            throw ApiException(code, msg ?: "Error $code")
        }
        return text
    }
}
