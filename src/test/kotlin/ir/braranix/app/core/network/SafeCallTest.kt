/*
 * Checks how safeCall turns a decoded response envelope into an ApiResult. The tests expect a
 * success envelope to become Success with the decoded data, an error envelope to become
 * ServerError with its code and message, and a body that cannot be parsed to become NetworkError.
 * A cancelled call must produce no result at all.
 */
package ir.braranix.app.core.network

import ir.braranix.app.shared.common.ApiResponse
import kotlinx.coroutines.awaitCancellation
import kotlinx.coroutines.cancelAndJoin
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.yield
import kotlinx.serialization.Serializable
import kotlinx.serialization.json.Json
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test

class SafeCallTest {
    @Serializable
    data class Item(val id: String)

    /**
     * ignoreUnknownKeys lets the envelope's type field and any extra fields pass, and
     * explicitNulls = false lets absent fields decode to null.
     */
    private val json = Json { ignoreUnknownKeys = true; explicitNulls = false }

    /**
     * Runs the suspend safeCall on a blocking coroutine so each assertion can use the returned
     * ApiResult directly.
     */
    private fun call(body: String) = runBlocking {
        safeCall { json.decodeFromString<ApiResponse<Item>>(body) }
    }

    @Test
    fun envelopeMapsToResult() {
        assertEquals(ApiResult.Success(Item("a")), call("""{"type":"success","data":{"id":"a"}}"""))
        val error = call("""{"type":"error","code":"friends.request_not_found","message":"پیدا نشد"}""")
        assertEquals(ApiResult.ServerError("friends.request_not_found", "پیدا نشد"), error)
        // An HTML gateway page fails inside the decode lambda, and the test expects that exception
        // to come back as NetworkError rather than being thrown.
        assertTrue(call("""<html>502</html>""") is ApiResult.NetworkError)
    }

    @Test
    fun aCallCancelledWithItsScreenEndsWithoutAResult() = runBlocking {
        var handled: ApiResult<Item>? = null
        // yield lets the launched call start and suspend before cancellation, so safeCall is
        // really running when the job is cancelled.
        val screen = launch { handled = safeCall<Item> { awaitCancellation() } }
        yield()
        screen.cancelAndJoin()
        assertNull(handled)
    }
}
