/*
 * Holds at most one autofill session at a time in a state flow. prepare needs a starter registered
 * by bind, publishes a session with a new id, and then runs the starter. accept stores a parsed
 * code only for the matching id, and consume or cancel clears the session. Checking ids keeps late
 * messages or failed starts from touching a newer session.
 */
package ir.braranix.app.coreui.component.textfield.otp

import java.util.concurrent.CancellationException

import kotlinx.coroutines.withTimeoutOrNull
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.asStateFlow

class SmsCodeAutofillController {
    private val mutableSession = MutableStateFlow<SmsCodeAutofillSession?>(null)
    val session = mutableSession.asStateFlow()

    private var nextId = 0L
    private var startListening: (suspend () -> Boolean)? = null

    /**
     * The returned unbinder clears the starter only if it is still this one, so it cannot undo a
     * later bind.
     */
    fun bind(starter: suspend () -> Boolean): () -> Unit {
        startListening = starter

        return {
            if (startListening === starter) {
                startListening = null
            }
        }
    }

    suspend fun prepare(phoneNumber: String) {
        // With no starter bound, no session is published.
        val listener = startListening ?: return
        val newSession = SmsCodeAutofillSession(
            id = ++nextId,
            phoneNumber = phoneNumber
        )

        // The session is published before the starter runs, so accept can already match its id.
        mutableSession.value = newSession

        val listenerStarted = try {
            // A starter that returns false, throws, or runs past 1.5 seconds counts as not
            // started.
            withTimeoutOrNull(1_500L) {
                listener()
            } == true
        } catch (cancellation: CancellationException) {
            cancel(newSession.id)
            throw cancellation
        } catch (_: Exception) {
            false
        }

        if (!listenerStarted) {
            // Cancelling by id leaves a session from a newer prepare in place.
            cancel(newSession.id)
        }
    }

    fun accept(sessionId: Long, message: String) {
        // Messages for a replaced or cleared session are ignored.
        val currentSession = session.value.takeIf { it?.id == sessionId } ?: return
        val code = extractSmsVerificationCode(message) ?: return

        mutableSession.value = currentSession.copy(code = code)
    }

    fun consume(phoneNumber: String): String? {
        val currentSession = session.value.takeIf { it?.phoneNumber == phoneNumber } ?: return null
        val code = currentSession.code ?: return null

        mutableSession.value = null

        return code
    }

    fun cancel(phoneNumber: String) {
        if (session.value?.phoneNumber == phoneNumber) {
            mutableSession.value = null
        }
    }

    fun cancel(sessionId: Long) {
        if (session.value?.id == sessionId) {
            mutableSession.value = null
        }
    }
}
