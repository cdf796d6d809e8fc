/*
 * Shared string constants for three friend-related error codes, each value prefixed with
 * "friends.".
 */
package ir.braranix.app.shared.friends

object FriendsErrorCodes {
    const val NOT_FOUND = "friends.request_not_found"
    const val BLOCKED = "friends.blocked"
    const val CANNOT_FRIEND_SELF = "friends.cannot_friend_self"
}
