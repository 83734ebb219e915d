/*
 * Private suspend helper that forwards to DriverState.reject, so it must run inside a coroutine.
 */
package py.com.voltrider.conductor

private suspend fun mainReject(s: DriverState) {
                                s.reject()
                            }
