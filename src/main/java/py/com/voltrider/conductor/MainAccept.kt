/*
 * Private suspend helper that forwards to DriverState.accept, so it must run inside a coroutine.
 */
package py.com.voltrider.conductor

private suspend fun mainAccept(s: DriverState) {
                        s.accept()
                    }
