/*
 * Ties the SMS consent flow to a composable's time in composition. Entering composition starts the
 * consent request and registers the receiver, and leaving it unregisters the receiver. In between,
 * a broadcast hands off to an activity-result launcher, and an OK result goes to the caller's
 * current callback.
 */
package ir.braranix.app.platform

import android.annotation.SuppressLint
import android.app.Activity
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Build
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.ui.platform.LocalContext
import com.google.android.gms.auth.api.phone.SmsRetriever
import com.google.android.gms.common.api.CommonStatusCodes
import com.google.android.gms.common.api.Status

/**
 * SMS-Retriever helper (Android). Starts the consent request
 * (`startSmsUserConsent`, no permission) and, when the Retriever broadcasts a
 * matching text, launches the consent dialog to read it; the message lands in
 * [onSmsReceived]. The receiver only accepts broadcasts sent with the
 * Retriever's send permission. Failing Play-services calls are swallowed.
 */
@SuppressLint("InlinedApi")
@Composable
fun SmsOtpAutoFill(onSmsReceived: (String?) -> Unit) {
    val context = LocalContext.current
    // The launcher and receiver outlive recompositions, so they read the newest onSmsReceived
    // through this state instead of capturing the first lambda.
    val currentCallback by rememberUpdatedState(onSmsReceived)
    val consentLauncher = rememberLauncherForActivityResult(ActivityResultContracts.StartActivityForResult()) { result ->
        if (result.resultCode == Activity.RESULT_OK) {
            val sms = result.data?.getStringExtra(SmsRetriever.EXTRA_SMS_MESSAGE)
            // A denied consent or a result without message text is dropped, so the callback never
            // receives null from here.
            if (sms != null) currentCallback(sms)
        }
    }
    // It is keyed on Unit, so the consent request and receiver registration run once per entry
    // into composition.
    DisposableEffect(Unit) {
        // A null sender lets a matching message from any number trigger consent.
        runCatching { SmsRetriever.getClient(context).startSmsUserConsent(null) }
        val receiver = object : BroadcastReceiver() {
            override fun onReceive(c: Context, intent: Intent) {
                if (intent.action != SmsRetriever.SMS_RETRIEVED_ACTION) return
                val status = intent.extras?.get(SmsRetriever.EXTRA_STATUS) as? Status
                if (status?.statusCode == CommonStatusCodes.SUCCESS) {
                    intent.extras?.getParcelable<Intent>(SmsRetriever.EXTRA_CONSENT_INTENT)?.let {
                        runCatching { consentLauncher.launch(it) }
                    }
                }
            }
        }
        val filter = IntentFilter(SmsRetriever.SMS_RETRIEVED_ACTION)
        // From Android 13 a dynamically registered receiver must state whether it is exported. It
        // is exported so the Play-services broadcast can arrive, and the send permission limits
        // who may send it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            context.registerReceiver(receiver, filter, SmsRetriever.SEND_PERMISSION, null, Context.RECEIVER_EXPORTED)
        } else {
            context.registerReceiver(receiver, filter, SmsRetriever.SEND_PERMISSION, null)
        }
        onDispose { runCatching { context.unregisterReceiver(receiver) } }
    }
}
