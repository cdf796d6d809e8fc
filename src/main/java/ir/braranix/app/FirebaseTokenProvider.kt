package ir.braranix.app

import android.content.Context
import com.google.firebase.FirebaseApp
import com.google.firebase.messaging.FirebaseMessaging
import ir.braranix.app.features.push.domain.PushTokenProvider
import kotlinx.coroutines.suspendCancellableCoroutine

// Push: ارائه‌دهندهٔ FCM token با آگاهی از [context] (وجود FirebaseApp).
class FirebaseTokenProvider(private val context: Context) : PushTokenProvider {
    /**
     * Returns null when no FirebaseApp exists or the token task fails. Otherwise it suspends until
     * the task completes.
     */
    override suspend fun currentToken(): String? {
        // اگر FirebaseApp ساخته نشده، FirebaseMessaging را صدا نزن و بدون توکن برگرد.
        if (FirebaseApp.getApps(context).isEmpty()) return null
        // Cancelling the caller does not stop the task. The listener drops its late result.
        return suspendCancellableCoroutine { cont ->
            FirebaseMessaging.getInstance().token.addOnCompleteListener(TokenCompleteListener(cont))
        }
    }
}
