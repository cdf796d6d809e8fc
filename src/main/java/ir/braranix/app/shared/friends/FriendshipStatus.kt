package ir.braranix.app.shared.friends

import kotlinx.serialization.Serializable

/**
 * Caller-relative state for another user.
 */
@Serializable
enum class FriendshipStatus { NONE, FRIENDS, REQUEST_SENT, REQUEST_RECEIVED }
