package ir.braranix.app

import com.google.firebase.messaging.FirebaseMessagingService
import ir.braranix.app.features.push.domain.PushBridge
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch

/*
 * ═══════════════════════════════════════════════════════════════════════════════
 *	 TilehMessagingService.kt — سرویس FCM.
 *
 *	 این سرویس فقط `onNewToken` را override می‌کند و توکن جدید را
 *	 به callback ثبت‌شده در PushBridge می‌فرستد.
 *═══════════════════════════════════════════════════════════════════════════════
 */

class TilehMessagingService : FirebaseMessagingService() {

	/**
	 * SupervisorJob keeps one failed launch from cancelling the scope, so later token refreshes
	 * still run.
	 */
	private val scope = CoroutineScope(SupervisorJob() + Dispatchers.Default)

	/**
	 * فراخوانی هنگام دریافت توکن FCM جدید.
	 */
	override fun onNewToken(token: String) {
		// ارسال توکن به callback ثبت‌شده؛ خطاها نادیده گرفته می‌شوند.
		val cb = PushBridge.onTokenRefreshed ?: return
		// The callback is read before launching, so a later reassignment cannot affect this token.
		scope.launch { runCatching { cb(token) } }
	}
}
