package ir.braranix.app.features.messages.presentation.screen.privateChat

/** Navigation arguments of the private chat screen. */
data class PrivateChatArgs(
    val conversationId: String?,
    val peerTag: String?,
    val peerUserId: String?,
    val peerName: String,
    val peerAvatarId: String,
)
