/*
 * Private suspend helper that forwards to DriverState.reconnect, so it must run inside a
 * coroutine.
 */
package py.com.voltrider.conductor

private suspend fun accountTabReconnect(s: DriverState) {
                                    s.reconnect()
                                }
