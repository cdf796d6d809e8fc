/*
 * Kotlinx-serializable record holding a user id, display name, avatar id and tag; every field is
 * required.
 */
package ir.braranix.app.shared.messages

import kotlinx.serialization.Serializable

@Serializable
data class ConversationPeerDto(
    val userId: String,
    val displayName: String,
    val avatarId: String,
    val tag: String,
)
