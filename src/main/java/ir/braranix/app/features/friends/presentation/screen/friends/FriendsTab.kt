package ir.braranix.app.features.friends.presentation.screen.friends

/**
 * The two tabs of [FriendsScreen].
 */
internal enum class FriendsTab { FRIENDS, REQUESTS }
