/*
 * Drives the conversation list screen. After binding the chat owner, it runs three concurrent
 * coroutines: one copies the observed conversation list into state, one performs an initial
 * refresh, and one reacts to chat socket events. Socket events either trigger a server refresh or
 * forward peer read receipts. UI events can start a refresh, store the search query, or emit a
 * navigation effect. refresh sets isLoading while fetching, then stores the result's error
 * message, or null on success.
 */
package ir.braranix.app.features.messages.presentation.screen.messagesList

import cafe.adriel.voyager.core.model.screenModelScope
import ir.braranix.app.core.network.ApiResult
import ir.braranix.app.coreui.screen.base.BaseViewModel
import ir.braranix.app.coreui.screen.contract.CommonEffect
import ir.braranix.app.features.messages.application.usecase.ApplyIncomingMessageUseCase
import ir.braranix.app.features.messages.application.usecase.BindChatOwnerUseCase
import ir.braranix.app.features.messages.application.usecase.GetConversationsUseCase
import ir.braranix.app.features.messages.application.usecase.ObserveChatEventsUseCase
import ir.braranix.app.features.messages.domain.ChatSocketEvent
import ir.braranix.app.features.messages.presentation.screen.privateChat.PrivateChatScreen
import kotlinx.coroutines.launch
import org.koin.core.annotation.Factory

@Factory
class MessagesListScreenViewModel(
    private val bindChatOwnerUseCase: BindChatOwnerUseCase,
    private val getConversationsUseCase: GetConversationsUseCase,
    private val applyIncomingMessageUseCase: ApplyIncomingMessageUseCase,
    private val observeChatEventsUseCase: ObserveChatEventsUseCase
) : BaseViewModel<MessagesListContract.State, MessagesListContract.Event, MessagesListContract.Effect>(
    initialState = MessagesListContract.State()
) {
    init {
        // All child launches below run in screenModelScope, so they are cancelled along with the
        // screen model.
        screenModelScope.launch {
            // The chat owner must be bound before the conversation and event streams start
            val myId = bindChatOwnerUseCase.execute()
            launch {
                getConversationsUseCase.observe().collect {
                    setState {
                        // isFirstLoad is cleared only by a non-empty emission; an empty list keeps
                        // the current value until refresh finishes and clears it.
                        copy(
                            conversations = it,
                            isFirstLoad = if (it.isNotEmpty()) false else isFirstLoad
                        )
                    }
                }
            }
            // The initial refresh runs in its own coroutine, so it proceeds alongside both
            // collectors instead of waiting on them.
            launch {
                refresh()
            }
            launch {
                observeChatEventsUseCase.execute().collect { event ->
                    when (event) {
                        // Every Connected event re-fetches the conversation list from the server.
                        ChatSocketEvent.Connected -> {
                            refresh()
                        }

                        is ChatSocketEvent.ConversationRead -> {
                            // Only reads made by someone other than the owner bound above are
                            // applied as peer read receipts.
                            if (event.readerId != myId) {
                                applyIncomingMessageUseCase.peerRead(
                                    event.conversationId,
                                    event.readAt
                                )
                            }
                        }

                        is ChatSocketEvent.FriendAccepted -> Unit
                        is ChatSocketEvent.FriendRequestReceived -> Unit
                        is ChatSocketEvent.MessageReceived -> {
                            // A false result means the message could not be applied locally, so
                            // the whole list is re-fetched instead.
                            val applied = applyIncomingMessageUseCase.execute(event.message)
                            if (!applied) {
                                refresh()
                            }
                        }

                        is ChatSocketEvent.PeerTyping -> Unit
                    }
                }
            }
        }
    }

    override fun handleEvents(event: MessagesListContract.Event) {
        when (event) {
            MessagesListContract.Event.Refresh -> {
                // refresh is suspending and handleEvents is not, so it is launched in the screen
                // model's scope.
                screenModelScope.launch {
                    refresh()
                }
            }

            is MessagesListContract.Event.ConversationClicked -> {
                // Conversation id and peer details are passed straight into PrivateChatScreen
                // through a push-navigation effect.
                setEffect {
                    MessagesListContract.Effect.Common(
                        CommonEffect.Navigation.Push(
                            PrivateChatScreen(
                                conversationId = event.conversation.id,
                                peerUserId = event.conversation.peer.userId,
                                peerName = event.conversation.peer.displayName,
                                peerAvatarId = event.conversation.peer.avatarId
                            )
                        )
                    )
                }
            }

            is MessagesListContract.Event.QueryChanged -> {
                // The query is only stored in state; nothing here filters the conversations.
                setState { copy(query = event.value) }
            }
        }
    }

    suspend fun refresh() {
        setState { copy(isLoading = true) }
        val result = getConversationsUseCase.refresh()
        // On success the error is null, so any earlier error message is cleared.
        val error = when (result) {
            is ApiResult.NetworkError -> "خطا در ارتباط با سرور"

            is ApiResult.ServerError -> result.message

            is ApiResult.Success<*> -> null
        }
        // isFirstLoad is cleared even when the fetch fails, so the screen leaves its first-load
        // state and can show loadErrorMessage.
        setState { copy(isLoading = false, isFirstLoad = false, loadErrorMessage = error) }
    }
}
