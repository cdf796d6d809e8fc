/*
 * Routes live chat socket events into the private chat view model for one conversation, acting on
 * each only when it concerns this conversation or this peer. A reconnect resyncs the latest page,
 * marks the chat read and refreshes presence. An incoming message is applied and, when the peer
 * sent it, clears the typing indicator and marks the chat read. Read receipts and typing signals
 * from anyone but me are shown, and friendship events for the peer reload the friendship status.
 */
package ir.braranix.app.features.messages.presentation.screen.privateChat

import ir.braranix.app.features.messages.domain.ChatSocketEvent
import kotlinx.coroutines.flow.FlowCollector

internal class ChatEventCollector(
    private val viewModel: PrivateChatScreenViewModel,
    private val conversationId: String
) : FlowCollector<ChatSocketEvent> {
    override suspend fun emit(value: ChatSocketEvent) {
        when (value) {
            ChatSocketEvent.Connected -> {
                viewModel.syncLatest(conversationId)
                viewModel.markReadUseCase.execute(conversationId)
                viewModel.refreshPresence(conversationId)
            }
            is ChatSocketEvent.MessageReceived -> {
                if (value.message.conversationId != conversationId) return
                viewModel.applyIncomingMessageUseCase.execute(value.message)
                // My own messages come back through the socket too; they are applied but must not
                // hide the peer's typing indicator or mark the chat read again.
                if (value.message.senderId.equals(viewModel.myId, ignoreCase = true)) return
                viewModel.stopTyping()
                viewModel.markReadUseCase.execute(conversationId)
            }
            is ChatSocketEvent.ConversationRead -> {
                if (value.conversationId == conversationId && !value.readerId.equals(viewModel.myId, ignoreCase = true)) {
                    viewModel.applyIncomingMessageUseCase.peerRead(
                        conversationId,
                        value.readAt
                    )
                }
            }
            is ChatSocketEvent.PeerTyping -> {
                if (value.conversationId == conversationId && !value.userId.equals(viewModel.myId, ignoreCase = true)) {
                    viewModel.showPeerTyping()
                }
            }
            is ChatSocketEvent.FriendRequestReceived -> {
                if (value.user.userId == viewModel.peerUserId) viewModel.refreshFriendship()
            }
            is ChatSocketEvent.FriendAccepted -> {
                if (value.user.userId == viewModel.peerUserId) viewModel.refreshFriendship()
            }
        }
    }
}
