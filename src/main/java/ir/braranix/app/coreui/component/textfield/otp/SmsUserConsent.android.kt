/*
 * Wires the SMS User Consent flow into Compose and reports each outcome to a shared autofill
 * controller, keyed by session id. A broadcast receiver stores each consent intent in saveable
 * state. An effect launches it only while the lifecycle is resumed. The activity result then
 * accepts or cancels the session that launched it. Registration and controller binding share one
 * disposable effect, so both end together.
 */
package ir.braranix.app.coreui.component.textfield.otp

import android.app.Activity
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.setValue
import androidx.compose.runtime.remember
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.ui.platform.LocalContext
import androidx.core.content.ContextCompat
import androidx.core.content.IntentCompat
import androidx.lifecycle.withResumed
import androidx.lifecycle.compose.LocalLifecycleOwner
import com.google.android.gms.auth.api.phone.SmsRetriever
import com.google.android.gms.common.api.CommonStatusCodes
import com.google.android.gms.common.api.Status
import kotlin.coroutines.resume
import kotlinx.coroutines.suspendCancellableCoroutine

/**
 * A getter, so getSmsCodeAutofill() runs again on every access instead of being cached.
 */
private val smsCodeAutofill: SmsCodeAutofillController get() = getSmsCodeAutofill()

@Composable
fun BindSmsUserConsent() {
    val context = LocalContext.current
    val lifecycle = LocalLifecycleOwner.current.lifecycle
    // Saveable state lets a queued or in-flight consent survive configuration changes without
    // being lost or launched twice.
    var pendingConsentIntent by rememberSaveable { mutableStateOf<Intent?>(null) }
    var pendingSessionId by rememberSaveable { mutableStateOf<Long?>(null) }
    // Non-null while a consent screen is showing; it blocks a second launch and tells the result
    // which session it belongs to.
    var launchedSessionId by rememberSaveable { mutableStateOf<Long?>(null) }
    val consentLauncher = rememberLauncherForActivityResult(
        contract = ActivityResultContracts.StartActivityForResult(),
    ) { result ->
        val sessionId = launchedSessionId
        // Cleared before the result is handled, so a later SMS can start a new consent.
        launchedSessionId = null
        if (sessionId != null) {
            val sms = result.data?.getStringExtra(SmsRetriever.EXTRA_SMS_MESSAGE)
            // Success needs both RESULT_OK and the message text; a denial or a missing extra
            // cancels the session.
            if (result.resultCode == Activity.RESULT_OK && sms != null) {
                smsCodeAutofill.accept(sessionId, sms)
            } else {
                smsCodeAutofill.cancel(sessionId)
            }
        }
    }
    LaunchedEffect(pendingConsentIntent, pendingSessionId, lifecycle) {
        val consentIntent = pendingConsentIntent ?: return@LaunchedEffect
        val sessionId = pendingSessionId ?: return@LaunchedEffect
        // Suspends until resumed, so the intent stays queued while the screen is in the
        // background.
        lifecycle.withResumed {
            pendingConsentIntent = null
            pendingSessionId = null
            // The session may have ended or changed while waiting, so only the still-current
            // session is launched.
            if (smsCodeAutofill.session.value?.id == sessionId &&
                launchedSessionId == null
            ) {
                launchedSessionId = sessionId
                try {
                    consentLauncher.launch(consentIntent)
                } catch (_: RuntimeException) {
                    launchedSessionId = null
                    smsCodeAutofill.cancel(sessionId)
                }
            }
        }
    }
    // Keyed on context, so the same instance is registered and later unregistered.
    val receiver = remember(context) {
        object : BroadcastReceiver() {
            override fun onReceive(context: Context, intent: Intent) {
                if (intent.action != SmsRetriever.SMS_RETRIEVED_ACTION) {
                    return
                }
                // Broadcasts that arrive with no active session are ignored.
                val session = smsCodeAutofill.session.value ?: return
                when (
                    IntentCompat.getParcelableExtra(
                        intent,
                        SmsRetriever.EXTRA_STATUS,
                        Status::class.java,
                    )?.statusCode
                ) {
                    CommonStatusCodes.SUCCESS -> {
                        val consentIntent = IntentCompat.getParcelableExtra(
                            intent,
                            SmsRetriever.EXTRA_CONSENT_INTENT,
                            Intent::class.java,
                        ) ?: return
                        // A second SMS is dropped while one consent is queued or showing.
                        if (pendingConsentIntent != null || launchedSessionId != null) {
                            return
                        }
                        pendingSessionId = session.id
                        pendingConsentIntent = consentIntent
                    }
                    // Status codes other than success and timeout are ignored.
                    CommonStatusCodes.TIMEOUT -> smsCodeAutofill.cancel(session.id)
                }
            }
        }
    }
    DisposableEffect(context, receiver) {
        ContextCompat.registerReceiver(
            context,
            receiver,
            IntentFilter(SmsRetriever.SMS_RETRIEVED_ACTION),
            SmsRetriever.SEND_PERMISSION,
            null,
            ContextCompat.RECEIVER_EXPORTED,
        )
        // The bound action suspends until the consent request task completes and returns whether
        // it succeeded; the null argument accepts any sender.
        val unbindSmsUserConsent = smsCodeAutofill.bind {
            suspendCancellableCoroutine { continuation ->
                SmsRetriever.getClient(context)
                    .startSmsUserConsent(null)
                    .addOnCompleteListener { task ->
                        if (continuation.isActive) {
                            continuation.resume(task.isSuccessful)
                        }
                    }
            }
        }
        onDispose {
            // Unbinds the controller first, then stops receiving broadcasts.
            unbindSmsUserConsent()
            context.unregisterReceiver(receiver)
        }
    }
}
