/*
 * Locks the hosting activity's orientation while this composable is composed and restores the
 * earlier request afterwards.
 */
package ir.braranix.app.coreui.app

import android.app.Activity
import android.content.Context
import android.content.ContextWrapper
import android.content.pm.ActivityInfo

import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.ui.platform.LocalContext

/**
 * Walks baseContext links until an Activity turns up; a context that is not a wrapper ends the
 * search with null.
 */
private fun findActivity(context: Context): Activity? {
    var ctx = context
    while (ctx is ContextWrapper) {
        if (ctx is Activity) return ctx
        ctx = ctx.baseContext
    }
    return null
}

@Composable
fun LockScreenOrientation(orientation: ScreenOrientationLock) {
    // Without an Activity, nothing is locked.
    val activity = findActivity(LocalContext.current) ?: return
    // Restores the previously requested orientation when the effect leaves the composition.
    DisposableEffect(orientation) {
        // On a key change the old effect is disposed first, so this captures the pre-lock value.
        val original = activity.requestedOrientation
        activity.requestedOrientation = when (orientation) {
            ScreenOrientationLock.LANDSCAPE -> ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE
            ScreenOrientationLock.PORTRAIT -> ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
        }
        onDispose {
            activity.requestedOrientation = original
        }
    }
}
