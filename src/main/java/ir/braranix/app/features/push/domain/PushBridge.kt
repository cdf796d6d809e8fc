package ir.braranix.app.features.push.domain

import kotlinx.coroutines.flow.MutableStateFlow

/**
 * Cross-feature wiring between the push plugin (which captures tokens and delivers pushes) and the rest
 * of the app.
 */
object PushBridge {
    /** Handler for a freshly-received token. */
    var onTokenRefreshed: (suspend (String) -> Unit)? = null

    /** Provides the device's current push token on demand. */
    var tokenProvider: PushTokenProvider? = null

    /** The conversation a push notification asks to open; null when there is none pending. */
    val openConversation = MutableStateFlow<String?>(null)

    /** Set while a notification asks to open the friends screen. */
    val openFriends = MutableStateFlow(false)
}
