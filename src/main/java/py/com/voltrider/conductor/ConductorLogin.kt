/*
 * Private suspend helper that passes the given string to DriverState.login; it must run inside a
 * coroutine.
 */
package py.com.voltrider.conductor

private suspend fun conductorLogin(s: DriverState, value: String) {
            s.login(value)
        }
