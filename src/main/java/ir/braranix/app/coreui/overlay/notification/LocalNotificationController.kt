/*
 * Supplies the notification controller to composables; reading it without a provider throws an
 * error.
 */
package ir.braranix.app.coreui.overlay.notification

import androidx.compose.runtime.ProvidableCompositionLocal
import androidx.compose.runtime.staticCompositionLocalOf

val LocalNotificationController: ProvidableCompositionLocal<NotificationController> = staticCompositionLocalOf {
    error("NotificationController is not provided")
}
