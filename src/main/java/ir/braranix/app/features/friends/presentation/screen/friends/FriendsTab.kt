package ir.braranix.app.features.friends.presentation.screen.friends

/**
 * File-private, so only code in this file can reference these tabs.
 */
private enum class FriendsTab { FRIENDS, REQUESTS }
