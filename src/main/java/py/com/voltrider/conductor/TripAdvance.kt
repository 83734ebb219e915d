/*
 * Private suspend helper that forwards to DriverState.advance, so it must run inside a coroutine.
 */
package py.com.voltrider.conductor

private suspend fun tripAdvance(s: DriverState) {
                                    s.advance()
                                }
