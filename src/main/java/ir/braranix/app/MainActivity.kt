/*
 * Hosts the Compose app and wires platform services into the shared bridges before the UI starts.
 * onCreate stores the application context, installs the FCM token provider and a Bazaar purchase
 * launcher, creates the messages notification channel and asks for notification permission. It
 * then routes any push extras or invite link in the launching intent, sets the content and hides
 * the system bars. onNewIntent repeats the routing for intents sent to the running activity, and
 * onDestroy closes and clears the launcher so the bridge drops its reference to this activity.
 */
package ir.braranix.app

import android.Manifest
import android.app.NotificationChannel
import android.app.NotificationManager
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Build
import android.os.Bundle
import android.view.View
import android.view.WindowInsets
import android.view.WindowInsetsController
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.activity.result.contract.ActivityResultContracts
import androidx.core.content.ContextCompat
import ir.braranix.app.features.push.domain.PushBridge
import ir.braranix.app.features.subscription.domain.PurchaseBridge
import ir.braranix.app.platform.AndroidContextHolder
import ir.braranix.app.platform.InviteLinks

class MainActivity : ComponentActivity() {
    /**
     * Registered in a field initializer because result launchers must be registered before the
     * activity is started, and the result itself is not acted on.
     */
    private val notificationPermission =
        registerForActivityResult(ActivityResultContracts.RequestPermission()) { /* no-op */ }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // context برنامه برای کلاینت‌های پلتفرم
        AndroidContextHolder.appContext = applicationContext
        // Push: token provider + کانال نوتیف
        PushBridge.tokenProvider = FirebaseTokenProvider(applicationContext)
        // اشتراک: پووِلکی (کافه‌بازار)
        PurchaseBridge.launcher = BazaarPurchaseLauncher(this)
        createMessagesChannel()
        requestNotificationPermission()
        // A cold start from a notification tap carries the push extras in this intent, so they are
        // routed here as well as in onNewIntent.
        handlePushIntent(intent)
        InviteLinks.handle(intent?.data?.toString())
        // onExitApp lets the Compose tree close the activity through finish().
        setContent { App(onExitApp = { finish() }) }
        hideSystemBars()
    }

    override fun onDestroy() {
        (PurchaseBridge.launcher as? BazaarPurchaseLauncher)?.close()
        // After close, clearing the bridge stops later purchase calls from reaching a launcher
        // bound to this destroyed activity.
        PurchaseBridge.launcher = null
        super.onDestroy()
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        // setIntent makes getIntent return this newest intent for any later reader.
        setIntent(intent)
        handlePushIntent(intent)
        InviteLinks.handle(intent.data?.toString())
    }

    private fun handlePushIntent(intent: Intent?) {
        // Example: type dm publishes the conversationId extra to openConversation, and
        // friend_request or friend_accepted sets openFriends to true. Any other type, or no type,
        // changes nothing.
        when (intent?.getStringExtra("type")) {
            "dm" -> PushBridge.openConversation.value = intent.getStringExtra("conversationId")
            "friend_request", "friend_accepted" -> PushBridge.openFriends.value = true
        }
    }

    private fun createMessagesChannel() {
        // Notification channels exist only from API 26, so on older versions this does nothing.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) return
        val ch = NotificationChannel(
            "messages",
            getString(R.string.notification_channel_messages),
            NotificationManager.IMPORTANCE_HIGH,
        )
        getSystemService(NotificationManager::class.java)?.createNotificationChannel(ch)
    }

    private fun requestNotificationPermission() {
        // POST_NOTIFICATIONS is a runtime permission only from API 33, so older versions and
        // already-granted cases skip the request.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU &&
            ContextCompat.checkSelfPermission(this, Manifest.permission.POST_NOTIFICATIONS)
            != PackageManager.PERMISSION_GRANTED
        ) {
            notificationPermission.launch(Manifest.permission.POST_NOTIFICATIONS)
        }
    }

    override fun onWindowFocusChanged(hasFocus: Boolean) {
        super.onWindowFocusChanged(hasFocus)
        // The bars are hidden again each time the window regains focus, for example after a dialog
        // or after a swipe has shown them.
        if (hasFocus) hideSystemBars()
    }

    private fun hideSystemBars() {
        // From API 30 the insets controller hides the bars, and swiping shows them only briefly
        // without leaving immersive mode.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            window.setDecorFitsSystemWindows(false)
            window.insetsController?.let {
                it.hide(WindowInsets.Type.systemBars())
                it.systemBarsBehavior = WindowInsetsController.BEHAVIOR_SHOW_TRANSIENT_BARS_BY_SWIPE
            }
        } else {
            // Older versions use the deprecated flags, where IMMERSIVE_STICKY with the LAYOUT
            // flags keeps the content laid out full screen under the bars.
            @Suppress("DEPRECATION")
            window.decorView.systemUiVisibility = (
                View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                    or View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                    or View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                    or View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                    or View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                    or View.SYSTEM_UI_FLAG_FULLSCREEN
                )
        }
    }
}
