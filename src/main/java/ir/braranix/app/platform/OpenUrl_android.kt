/*
 * Hands a URL to an app that can view it; NEW_TASK is needed when starting from the application
 * context.
 */
package ir.braranix.app.platform

import android.content.Intent
import android.net.Uri

fun openUrl(url: String) {
    val ctx = AndroidContextHolder.appContext
    ctx.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(url)).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
}
