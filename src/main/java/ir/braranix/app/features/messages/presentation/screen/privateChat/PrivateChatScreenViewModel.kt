package ir.braranix.app.features.messages.presentation.screen.privateChat

/**
 * All in milliseconds: 30 s, 3 s and 5 s.
 */
private const val PRESENCE_POLL_MS = 30_000L
private const val TYPING_THROTTLE_MS = 3000L
private const val TYPING_VISIBLE_MS  = 5000L
