/*
 * Bundles a conversation's cached messages with older-page, peer-read and peer-blocked state.
 */
package ir.braranix.app.features.messages.domain.local

data class CachedChat(
    val messages: List<StoredMessage>,
    val hasOlder: Boolean,
    val peerReadAt: Long? = null,
    val peerBlocked: Boolean = false,
)
