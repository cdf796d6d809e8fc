/*
 * Owns GameChatUiState for one room, which changes from two directions. The collector started in
 * init feeds socket messages into onIncoming, and the UI calls open, close, toggleOpen, setMuted,
 * send and sendQuick. Every change goes through MutableStateFlow.update. All coroutines run in
 * screenModelScope, so collection, toast timers and pending sends end when the screen model is
 * disposed.
 */
package ir.braranix.app.features.game.presentation.chat

import cafe.adriel.voyager.core.model.ScreenModel
import cafe.adriel.voyager.core.model.screenModelScope
import ir.braranix.app.core.realtime.RealtimeClient
import ir.braranix.app.shared.rooms.ChatMessageDto
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

/**
 * In-game chat of one room over the realtime socket. Own messages are shown at once (the server's
 * copy of them is skipped); while muted, other players' messages are dropped.
 */
class GameChatScreenModel(
    private val roomId: String,
    private val selfUserId: String,
    private val selfName: String,
    private val selfAvatarKey: String,
    private val realtimeClient: RealtimeClient,
) : ScreenModel {

    private val _state = MutableStateFlow(GameChatUiState())
    val state: StateFlow<GameChatUiState> = _state.asStateFlow()

    /**
     * The counter behind local message ids. The prefix increment makes the first id local-1.
     */
    private var localSeq = 0
    /**
     * Only one toast timer is kept. A newer incoming message cancels the older timer.
     */
    private var toastJob: Job? = null

    init {
        screenModelScope.launch {
            realtimeClient.chatMessages(roomId).collect(::onIncoming)
        }
    }

    private fun onIncoming(m: ChatMessageDto) {
        // Own messages are skipped because post already added a local copy. While muted, other
        // players' messages are dropped, not stored for later.
        if (m.senderId == selfUserId || _state.value.isMuted) return
        // Keeps the newest MAX_MESSAGES, so at 100 a new message pushes out the oldest. While the
        // panel is open, unread stays 0 and no toast is set.
        _state.update {
            it.copy(
                messages = (it.messages + m).takeLast(MAX_MESSAGES),
                unreadCount = if (it.isOpen) 0 else it.unreadCount + 1,
                toast = if (it.isOpen) null else m,
            )
        }
        // Checked after the update. The timer clears the toast only if it still shows this
        // message, so an old timer never erases a newer toast.
        if (!_state.value.isOpen) {
            toastJob?.cancel()
            toastJob = screenModelScope.launch {
                delay(TOAST_MS)
                _state.update { if (it.toast == m) it.copy(toast = null) else it }
            }
        }
    }

    fun open() = _state.update { it.copy(isOpen = true, unreadCount = 0, toast = null) }

    fun close() = _state.update { it.copy(isOpen = false) }

    fun toggleOpen() = if (_state.value.isOpen) close() else open()

    /**
     * Muting also hides any toast being shown; unmuting leaves the toast as it is.
     */
    fun setMuted(muted: Boolean) =
        _state.update { it.copy(isMuted = muted, toast = if (muted) null else it.toast) }

    /** Free text; the screen lets it through only with a subscription. */
    fun send(text: String) {
        // The text is trimmed, then cut to MAX_TEXT, so "  hi  " posts "hi" and whitespace-only
        // input sends nothing.
        val body = text.trim().take(MAX_TEXT)
        if (body.isEmpty()) return
        post(body, null)
    }

    /** A preset from [QuickChatPresets], sent by its id. */
    fun sendQuick(id: String) {
        // Unknown ids return without posting. The label becomes the local text, and the server
        // receives both the label and the id.
        val label = QuickChatPresets.firstOrNull { it.first == id }?.second ?: return
        post(label, id)
    }

    private fun post(text: String, presetId: String?) {
        val local = ChatMessageDto(
            id = "local-${++localSeq}",
            senderId = selfUserId,
            senderName = selfName,
            text = text,
            sentAt = System.currentTimeMillis(),
            avatarId = selfAvatarKey,
        )
        // The local copy is appended before the network call, so it shows at once and counts
        // toward the MAX_MESSAGES limit.
        _state.update { it.copy(messages = (it.messages + local).takeLast(MAX_MESSAGES)) }
        screenModelScope.launch {
            // runCatching swallows any error from sendChat, so the local copy stays in the list
            // either way.
            runCatching { realtimeClient.sendChat(roomId, text, presetId) }
        }
    }

    private companion object {
        /**
         * MAX_TEXT applies only to send here. The overlay cuts the draft with
         * ChatLimits.MAX_TEXT_LENGTH.
         */
        const val MAX_MESSAGES = 100
        const val MAX_TEXT = 300
        const val TOAST_MS = 4_000L
    }
}
