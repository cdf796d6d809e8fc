/*
 * Drives MessagesListScreenViewModel over ChatRepositoryImpl, which combines the scripted server
 * with an in-memory local store, while live events come from the scripted socket. Building the
 * view model and draining the looper loads the two scripted conversations, with the owner bound
 * through a getMe fake. Tests then search, push socket events, or flip the server's reachability
 * and read the resulting state.
 */
package ir.braranix.app.features.messages.presentation.screen.messagesList

import ir.braranix.app.core.network.ApiResult
import ir.braranix.app.features.messages.ScriptedChatEvents
import ir.braranix.app.features.messages.ScriptedMessages
import ir.braranix.app.features.messages.application.usecase.ApplyIncomingMessageUseCase
import ir.braranix.app.features.messages.application.usecase.BindChatOwnerUseCase
import ir.braranix.app.features.messages.application.usecase.GetConversationsUseCase
import ir.braranix.app.features.messages.application.usecase.ObserveChatEventsUseCase
import ir.braranix.app.features.messages.conversation
import ir.braranix.app.features.messages.domain.ChatSocketEvent
import ir.braranix.app.features.messages.fake
import ir.braranix.app.features.messages.idle
import ir.braranix.app.features.messages.infrastructure.local.InMemoryChatLocalStore
import ir.braranix.app.features.messages.infrastructure.repository.ChatRepositoryImpl
import ir.braranix.app.features.messages.message
import ir.braranix.app.features.profile.application.usecase.GetMeUseCase
import ir.braranix.app.shared.users.MeResponse
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class MessagesListScreenViewModelTest {
    private val remote = ScriptedMessages().apply {
        conversations = listOf(
            conversation("c1", "u1", "علی", lastText = "فردا بازی؟", tag = "ALI23456"),
            conversation("c2", "u2", "سارا", lastText = "باشه"),
        )
    }
    private val socket = ScriptedChatEvents()
    private val repository = ChatRepositoryImpl(remote, InMemoryChatLocalStore())
    private val me = MeResponse("me", "Me", "1", "MYTAG123", "m***@x", "2024-01-01")
    /**
     * The trailing idle() runs the initial owner binding and conversation load before any test
     * reads state.
     */
    private val vm = MessagesListScreenViewModel(
        BindChatOwnerUseCase(GetMeUseCase(fake("getMe" to ApiResult.Success(me))), repository),
        GetConversationsUseCase(repository),
        ApplyIncomingMessageUseCase(repository),
        ObserveChatEventsUseCase(socket),
    ).also { idle() }

    private val state get() = vm.state.value

    /**
     * No idle() is needed: the filtered list is readable right after the event.
     */
    private fun search(query: String): List<String> {
        vm.handleEvents(MessagesListContract.Event.QueryChanged(query))
        return state.filtered.map { it.id }
    }

    @Test
    fun searchFiltersByNameTagOrLastMessage() {
        assertEquals(listOf("c1", "c2"), state.conversations.map { it.id }.sorted())
        assertEquals(listOf("c2"), search("سار"))
        // An "@"-prefixed, lower-case query still finds c1 by its tag "ALI23456".
        assertEquals(listOf("c1"), search("@ali2"))
        assertEquals(listOf("c1"), search("بازی"))
        assertEquals(emptyList<String>(), search("هیچ"))
        // A blank query filters nothing and shows both conversations.
        assertEquals(2, search("  ").size)
    }

    @Test
    fun liveMessagesUpdateTheListAndUnknownOnesReloadIt() {
        // The message's sentAt of 9_000 is later than the scripted 1_000, so c2 moves to the top
        // with one unread message.
        socket.events.tryEmit(ChatSocketEvent.MessageReceived(message(7, "c2", "u2", "رسیدم", sentAt = 9_000)))
        idle()
        val top = state.conversations.first()
        assertEquals("c2", top.id)
        assertEquals("رسیدم", top.lastMessageText)
        assertEquals(1, top.unreadCount)

        // The log is cleared so that only calls caused by the next event are counted.
        remote.calls.clear()
        remote.conversations += conversation("c3", "u3", "رضا")
        // c3 exists only on the server, so a message for it triggers exactly one list reload,
        // which brings in the third conversation.
        socket.events.tryEmit(ChatSocketEvent.MessageReceived(message(8, "c3", "u3", "سلام")))
        idle()
        assertEquals(listOf("list"), remote.calls)
        assertEquals(3, state.conversations.size)
    }

    @Test
    fun aFailedLoadShowsAnErrorUntilARefreshWorks() {
        remote.reachable = false
        vm.handleEvents(MessagesListContract.Event.Refresh)
        idle()
        assertEquals("خطا در ارتباط با سرور", state.loadErrorMessage)
        remote.reachable = true
        // A Connected event makes the view model reload. Now that the server is reachable, the
        // reload succeeds and clears the error.
        socket.events.tryEmit(ChatSocketEvent.Connected)
        idle()
        assertNull(state.loadErrorMessage)
    }
}
