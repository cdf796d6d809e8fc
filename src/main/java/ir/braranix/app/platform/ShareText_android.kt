package ir.braranix.app.platform

import android.content.Intent
import android.content.pm.LabeledIntent
import android.os.Parcelable

/** The messengers offered directly when available. */
private val messengerPackages = listOf(
    "org.telegram.messenger", // Telegram
    "org.telegram.messenger.web", // Telegram (direct-download build)
    "org.thunderdog.challegram", // Telegram X
    "com.whatsapp", // WhatsApp
    "com.whatsapp.w4b", // WhatsApp Business
    "ir.nasim", // Bale
    "ir.eitaa.messenger", // Eitaa
    "app.rbmain.a", // Rubika
    "ir.resaneh1.iptv",
    "com.gapafzar.messenger", // Gap
    "net.iGap", // iGap
    "org.signal.messenger", // Signal
    "com.instagram.android", // Instagram
    "com.facebook.orca", // Messenger
)

/**
 * Installed messengers come first as direct targets; the rest stay under the system list.
 */
fun shareText(text: String) {
    val ctx = AndroidContextHolder.appContext
    val pm = ctx.packageManager
    // A fresh Intent each time, because setPackage and setClassName change it in place and would
    // leak one target into the others.
    fun sendIntent() =
        Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_TEXT, text)
    // Expand each known messenger that's actually installed into its own direct
    // row (icon + name) in the chooser; anything else still shows in "More".
    val targeted = messengerPackages.map { pkg ->
        pm.queryIntentActivities(sendIntent().setPackage(pkg), 0).firstOrNull()?.activityInfo?.let { info ->
            LabeledIntent(sendIntent().setClassName(info.packageName, info.name), info.packageName, info.loadLabel(pm), info.applicationInfo.icon)
        }
    }
    // Offer the installed messengers as direct targets at the top of the chooser.
    val chooser = Intent.createChooser(sendIntent(), null)
        .putExtra(Intent.EXTRA_INITIAL_INTENTS, targeted.filterNotNull().toTypedArray<Parcelable>())
        .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
    // Started from the application context, hence NEW_TASK on the chooser.
    ctx.startActivity(chooser)
}
