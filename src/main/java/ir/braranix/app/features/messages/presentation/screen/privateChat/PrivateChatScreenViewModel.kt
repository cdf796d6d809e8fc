/*
 * Drives the private chat screen for one conversation, first starting that conversation on the
 * server when only the peer is known. bootstrap runs one session coroutine whose children watch
 * the local cache, listen to socket events through ChatEventCollector, poll presence, load the
 * friendship and sync the latest page. Cancelling that coroutine stops all of them. The message
 * list in state is set only from the cache flow in observeCache, so sends, paging and applied
 * incoming messages never write it directly. myId, peerUserId and peerReadAt are filled during the
 * session and read when messages are mapped and peer events are filtered.
 */
package ir.braranix.app.features.messages.presentation.screen.privateChat

import cafe.adriel.voyager.core.model.screenModelScope
import ir.braranix.app.core.network.ApiResult
import ir.braranix.app.coreui.screen.base.BaseViewModel
import ir.braranix.app.coreui.screen.contract.CommonEffect
import ir.braranix.app.features.friends.application.GetFriendshipStatusUseCase
import ir.braranix.app.features.friends.application.ManageFriendshipUseCase
import ir.braranix.app.features.messages.application.usecase.ApplyIncomingMessageUseCase
import ir.braranix.app.features.messages.application.usecase.BindChatOwnerUseCase
import ir.braranix.app.features.messages.application.usecase.GetPresenceUseCase
import ir.braranix.app.features.messages.application.usecase.MarkConversationReadUseCase
import ir.braranix.app.features.messages.application.usecase.NotifyTypingUseCase
import ir.braranix.app.features.messages.application.usecase.ObserveChatEventsUseCase
import ir.braranix.app.features.messages.application.usecase.ObserveChatUseCase
import ir.braranix.app.features.messages.application.usecase.SendMessageUseCase
import ir.braranix.app.features.messages.application.usecase.StartConversationUseCase
import ir.braranix.app.features.messages.application.usecase.UpdatePeerBlockedUseCase
import ir.braranix.app.features.messages.domain.ActiveChat
import ir.braranix.app.features.messages.domain.local.StoredMessage
import ir.braranix.app.features.messages.presentation.screen.privateChat.PrivateChatContract.Event
import ir.braranix.app.features.profile.application.usecase.GetMeUseCase
import ir.braranix.app.features.safety.application.BlockUserUseCase
import ir.braranix.app.features.safety.application.ReportUserUseCase
import ir.braranix.app.features.safety.application.failureMessage
import ir.braranix.app.features.subscription.application.SubscriptionManager
import ir.braranix.app.platform.InviteLinks
import ir.braranix.app.shared.friends.FriendshipStatus
import ir.braranix.app.shared.messages.DirectMessageLimits
import ir.braranix.app.shared.messages.ReplyPreviewDto
import ir.braranix.app.shared.safety.ReportReason
import kotlin.time.Clock
import kotlin.time.ExperimentalTime
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import org.koin.core.annotation.Factory
import org.koin.core.annotation.InjectedParam

private const val PRESENCE_POLL_MS = 30_000L
private const val TYPING_THROTTLE_MS = 3000L
private const val TYPING_VISIBLE_MS  = 5000L

/**
 * One conversation: binds the chat cache on open, shows the cached chat from [ObserveChatUseCase],
 * syncs the latest page, listens for live chat events, polls presence and pages older messages.
 * Sending needs a subscription; reading is free.
 */
@OptIn(ExperimentalTime::class)
@Factory
class PrivateChatScreenViewModel(
    private val bindChatOwnerUseCase: BindChatOwnerUseCase,
    private val startConversationUseCase: StartConversationUseCase,
    private val observeChatUseCase: ObserveChatUseCase,
    private val sendMessageUseCase: SendMessageUseCase,
    internal val markReadUseCase: MarkConversationReadUseCase,
    internal val applyIncomingMessageUseCase: ApplyIncomingMessageUseCase,
    private val observeChatEventsUseCase: ObserveChatEventsUseCase,
    private val notifyTypingUseCase: NotifyTypingUseCase,
    private val getPresenceUseCase: GetPresenceUseCase,
    internal val blockUserUseCase: BlockUserUseCase,
    private val reportUserUseCase: ReportUserUseCase,
    internal val updatePeerBlockedUseCase: UpdatePeerBlockedUseCase,
    private val getFriendshipStatusUseCase: GetFriendshipStatusUseCase,
    internal val manageFriendshipUseCase: ManageFriendshipUseCase,
    private val subscriptionManager: SubscriptionManager,
    private val getMeUseCase: GetMeUseCase,
    @InjectedParam private val args: PrivateChatArgs,
) : BaseViewModel<PrivateChatContract.State, PrivateChatContract.Event, PrivateChatContract.Effect>(
    PrivateChatContract.State(
        peerName = args.peerName,
        peerAvatarId = args.peerAvatarId,
        peerUserId = args.peerUserId,
    ),
) {

    /**
     * Actions that need this return early while it is null; bootstrap fills it from the server
     * when the screen opened with only a peer.
     */
    private var conversationId: String? = args.conversationId
    /**
     * Set by the owner binding at the start of each session. When it is null, bootstrap stops with
     * an error and no message counts as mine.
     */
    internal var myId: String? = null
    /** Peer read-receipt: messages I sent at/before this instant were read. */
    private var peerReadAt: Long? = null
    /** Peer's account id (server peer.userId) — drives block/report, set once known. */
    internal var peerUserId: String? = args.peerUserId
    /**
     * Timer that hides the peer typing indicator; each new typing signal replaces it.
     */
    private var typingJob: Job? = null
    /**
     * The current bootstrap run; all of its child coroutines stop with it.
     */
    private var sessionJob: Job? = null
    /**
     * Epoch millis of the last typing ping sent; starting at 0 lets the first non-blank keystroke
     * send at once.
     */
    private var lastTypingSentAt = 0L

    init {
        bootstrap()
    }

    override fun onDispose() {
        // The active-chat marker is cleared only while it still points at this conversation, so a
        // chat opened in the meantime keeps its mark.
        if (ActiveChat.conversationId == conversationId) {
            ActiveChat.conversationId = null
        }
        super.onDispose()
    }

    override fun handleEvents(event: Event) {
        when (event) {
            is Event.DraftChanged -> {
                // Drafts are cut at 1000 characters, so a 1200-character paste keeps its first
                // 1000; the typing signal still gets the uncut value.
                setState { copy(draft = event.value.take(MAX_MESSAGE_LENGTH)) }
                signalTyping(event.value)
            }
            Event.SendClicked -> sendDraft()
            Event.SendMyTagClicked -> sendMyTag()
            is Event.RetryClicked -> {
                val id = conversationId ?: return
                screenModelScope.launch {
                    // Resends the failed message by its client id; a non-null result is shown as a
                    // toast.
                    sendMessageUseCase.retry(id, event.clientId)?.let { toast(it) }
                }
            }
            Event.BlockClicked -> setBlocked(true)
            Event.UnblockClicked -> setBlocked(false)
            is Event.ReportSubmitted -> report(event.reason, event.details)
            Event.LoadOlder -> loadOlder()
            is Event.ReplyClicked -> setState { copy(replyingTo = event.message) }
            Event.ReplyCancelled -> setState { copy(replyingTo = null) }
            Event.MessageCopied -> setEffect { PrivateChatContract.Effect.Common(CommonEffect.ShowToast("کپی شد")) }
            // Retry reruns the whole bootstrap, which cancels the previous session first.
            Event.Retry -> bootstrap()
            Event.FriendActionClicked -> friendAction()
        }
    }

    private fun bootstrap() {
        setState { copy(isLoading = true, loadErrorMessage = null) }
        // A previous run and its listeners are stopped before a new one starts.
        sessionJob?.cancel()
        // The children launched below belong to this job, so one cancel ends the cache, socket,
        // presence and sync work together.
        sessionJob = screenModelScope.launch {
            myId = bindChatOwnerUseCase.execute()
            // When no owner id comes back, the session stops here with a fixed error message.
            if (myId == null) {
                fail("خطا در ارتباط با سرور")
                return@launch
            }
            // Opening with only a peer starts the conversation on the server and takes its id,
            // peer id, name and avatar from the reply. A failure ends the session with the
            // server's message, or with a fixed text for network errors.
            if (conversationId == null) {
                when (val r = startConversationUseCase.execute(args.peerTag, args.peerUserId)) {
                    is ApiResult.Success -> {
                        conversationId = r.data.id
                        setPeerUserId(r.data.peer.userId)
                        setState {
                            copy(
                                peerName = r.data.peer.displayName,
                                peerAvatarId = r.data.peer.avatarId,
                            )
                        }
                    }
                    is ApiResult.ServerError -> {
                        fail(r.message)
                        return@launch
                    }
                    is ApiResult.NetworkError -> {
                        fail("خطا در ارتباط با سرور")
                        return@launch
                    }
                }
            }
            val id = conversationId ?: return@launch
            // Marks this conversation as the one currently open.
            ActiveChat.conversationId = id
            // Each child runs on its own, so a slow sync does not hold back the cache or socket
            // listeners. The read mark below runs right after they are launched, without waiting
            // for any of them.
            launch { refreshFriendship() }
            launch { observeCache(id) }
            launch { observeLive(id) }
            launch { pollPresence(id) }
            launch { syncLatest(id) }
            markReadUseCase.execute(id)
        }
    }

    private fun setPeerUserId(value: String?) {
        peerUserId = value
        // A null value clears only the field; state keeps the last known peer id.
        if (value != null) setState { copy(peerUserId = value) }
    }

    internal suspend fun observeCache(id: String) {
        // Every emission of the cached chat replaces the message list; a null chat is skipped and
        // earlier state stays as it is.
        observeChatUseCase.observe(id).collect { chat ->
            if (chat == null) return@collect
            peerReadAt = chat.peerReadAt
            // Without a known peer id, take it from the first message not sent by me.
            if (peerUserId == null) {
                // For example, with me as A and messages from A and then B, B becomes the peer id
                // and the friendship is reloaded for B.
                chat.messages.firstOrNull { !it.senderId.equals(myId, ignoreCase = true) }?.senderId?.let {
                    setPeerUserId(it)
                    screenModelScope.launch { refreshFriendship() }
                }
            }
            // peerReadAt is assigned just above, before the mapping, because toUi() reads it to
            // decide read.
            setState {
                // isLoading is cleared here only when messages exist, so an empty cache keeps the
                // spinner until syncLatest finishes.
                copy(
                    isLoading = if (chat.messages.isNotEmpty()) false else isLoading,
                    messages = chat.messages.map { it.toUi() },
                    hasOlder = chat.hasOlder,
                    peerBlocked = chat.peerBlocked,
                )
            }
        }
    }

    internal suspend fun syncLatest(id: String) {
        val r = observeChatUseCase.refreshLatest(id)
        // An error shows only when the sync failed and nothing is cached. A network failure with
        // 20 cached messages shows no error, while a server error on an empty chat shows the
        // server's text and any other failure a fixed one. Loading ends either way.
        setState {
            copy(
                isLoading = false,
                loadErrorMessage = if (r is ApiResult.Success || messages.isNotEmpty()) null
                else (r as? ApiResult.ServerError)?.message ?: "خطا در ارتباط با سرور",
            )
        }
    }

    internal suspend fun observeLive(id: String) {
        // Collects until the session is cancelled; ChatEventCollector filters and handles each
        // event for this conversation id.
        observeChatEventsUseCase.execute().collect(ChatEventCollector(this, id))
    }

    /** Throttled outgoing signal — one ping per 3s while typing, nothing when the draft is blank. */
    private fun signalTyping(draft: String) {
        val id = conversationId ?: return
        val now = Clock.System.now().toEpochMilliseconds()
        // Example: after a ping at 10000 ms, a keystroke at 12000 is dropped, and one at 13000
        // sends and becomes the new mark.
        if (draft.isBlank() || now - lastTypingSentAt < 3_000L) return
        lastTypingSentAt = now
        notifyTypingUseCase.execute(id)
    }

    /** Incoming signal — surface the peer's state, self-clear after 5s of silence. */
    internal fun showPeerTyping() {
        // A typing peer is taken to be online as well.
        setState { copy(peerTyping = true, peerOnline = true) }
        // Cancelling the old timer restarts the 5s window, so steady signals keep the indicator
        // shown.
        typingJob?.cancel()
        typingJob = screenModelScope.launch {
            delay(5_000)
            setState { copy(peerTyping = false) }
        }
    }

    /** Hides the peer's typing indicator at once. */
    internal fun stopTyping() {
        // Called when a peer message arrives, since that message ends the typing.
        typingJob?.cancel()
        setState { copy(peerTyping = false) }
    }

    /** Presence refreshes while the chat is open; the loop dies with screenModelScope. */
    internal suspend fun pollPresence(id: String) {
        // Refreshes at once, then every 30s, until the session job or the screen scope is
        // cancelled.
        while (true) {
            refreshPresence(id)
            delay(30_000)
        }
    }

    internal suspend fun refreshPresence(id: String) {
        // A failed read is ignored and the last shown presence stays in place.
        val presence = (getPresenceUseCase.execute(id) as? ApiResult.Success)?.data
            ?: return
        setState {
            copy(
                peerOnline = presence.online,
                peerLastSeenAt = presence.lastSeenAt,
            )
        }
    }

    private fun loadOlder() {
        val id = conversationId ?: return
        // Skips while a page is loading or when the cache reports no older messages, so taps
        // during a load cannot start a second request.
        if (state.value.isLoadingOlder || !state.value.hasOlder) return
        setState { copy(isLoadingOlder = true) }
        screenModelScope.launch {
            // The page reaches the list through the cache flow; the flag is reset once the call
            // returns, whatever its result.
            observeChatUseCase.loadOlder(id)
            setState { copy(isLoadingOlder = false) }
        }
    }

    private fun sendDraft() {
        val id = conversationId ?: return
        // The trimmed text is what goes out, and a whitespace-only draft is not sent.
        val text = state.value.draft.trim()
        if (text.isEmpty()) return
        // Reading stays free, sending needs a subscription.
        if (subscriptionManager.isLocked()) {
            subscriptionManager.promptPremium(
                "برای فرستادن پیام اشتراک لازم است. خواندن پیام\u200cها رایگان است.",
            )
            return
        }
        // Only messages with a server id can be quoted; otherwise the message goes without a quote.
        val replying = state.value.replyingTo
        // The quoted text is cut to the reply preview limit, and the server id is sent as a
        // string.
        val replyTo = replying?.takeIf { it.serverId != null }?.let {
            ReplyPreviewDto(messageId = it.serverId.toString(), senderId = it.senderId, text = it.text.take(DirectMessageLimits.MAX_REPLY_PREVIEW_LENGTH))
        }
        // Draft and reply target are cleared before the send starts, so the field empties at once;
        // a non-null send result is shown as a toast.
        setState { copy(draft = "", replyingTo = null) }
        screenModelScope.launch {
            sendMessageUseCase.send(id, text, replyTo)?.let { toast(it) }
        }
    }

    /**
     * "Send my tag": one tap sends a link carrying the logged-in user's own tag into the chat.
     * Needs a subscription like every send; the tag comes from a fresh [GetMeUseCase] read.
     */
    private fun sendMyTag() {
        val id = conversationId ?: return
        if (subscriptionManager.isLocked()) {
            subscriptionManager.promptPremium(
                "برای فرستادن پیام اشتراک لازم است. خواندن پیام\u200cها رایگان است.",
            )
            return
        }
        // Unlike sendDraft, this leaves the draft and reply target untouched and sends no quote.
        screenModelScope.launch {
            val me = (getMeUseCase.execute() as? ApiResult.Success)?.data
            // If the profile read fails, a toast is shown and nothing is sent.
            if (me == null) {
                toast("ارسال نشد، دوباره تلاش کن")
                return@launch
            }
            sendMessageUseCase.send(
                id,
                InviteLinks.buildTag(me.tag),
            )?.let { toast(it) }
        }
    }

    internal fun toast(message: String) {
        setEffect { PrivateChatContract.Effect.Common(CommonEffect.ShowToast(message)) }
    }

    private fun setBlocked(blocked: Boolean) {
        val id = conversationId ?: return
        // Blocking needs both the conversation and the peer account id; without either, the tap
        // does nothing.
        val userId = peerUserId ?: return
        screenModelScope.launch {
            setPeerBlocked(this@PrivateChatScreenViewModel, blocked, userId, id)
        }
    }

    /** Loads the relationship with the peer. */
    internal suspend fun refreshFriendship() {
        // Does nothing until the peer id is known; a failed read keeps the previous status.
        val userId = peerUserId ?: return
        val status = (getFriendshipStatusUseCase.execute(userId) as? ApiResult.Success)?.data
            ?: return
        setState { copy(friendship = status) }
    }

    /**
     * One tap advances the relationship whichever side of the banner it is: send/cancel,
     * accept, or — once friends — unfriend. Sending a request needs a subscription.
     */
    private fun friendAction() {
        val userId = peerUserId ?: return
        val status = state.value.friendship ?: return
        // Only the NONE state, where the tap sends a request, is gated; every other status goes
        // ahead even when locked.
        if (status == FriendshipStatus.NONE && subscriptionManager.isLocked()) {
            subscriptionManager.promptPremium(
                "برای فرستادن درخواست دوستی اشتراک لازم است. قبول کردن درخواست\u200cها رایگان است.",
            )
            return
        }
        screenModelScope.launch {
            // Uses the status read at tap time, not a freshly loaded one.
            friendAction(status, userId)
        }
    }

    private fun report(reason: ReportReason, details: String?) {
        val userId = peerUserId ?: return
        screenModelScope.launch {
            // A null failure message means the report went through and a fixed confirmation is
            // shown; otherwise the failure text is shown.
            reportUserUseCase.execute(userId, reason, details, conversationId)
                .failureMessage()
                .also { toast(it ?: "گزارش ثبت شد. ممنون!") }
        }
    }

    private fun fail(message: String) {
        setState { copy(isLoading = false, loadErrorMessage = message) }
    }

    /**
     * The list key joins sender and client id, so it stays the same when the server id arrives.
     * read holds only for my messages that have a server id and were sent at or before peerReadAt.
     * With peerReadAt at 1000, a message sent at 900 is read and one sent at 1100 is not. A quoted
     * sender matching myId gets a fixed label; any other gets the current peer name.
     */
    private fun StoredMessage.toUi() = ChatMessageUi(
        key = "$senderId:$clientId",
        serverId = serverId,
        clientId = clientId,
        text = text,
        sentAt = sentAt,
        fromMe = myId != null && senderId.equals(myId, ignoreCase = true),
        status = status,
        read = senderId.equals(myId, ignoreCase = true) &&
            serverId != null && peerReadAt?.let { sentAt <= it } == true,
        replyTo = replyTo?.let {
            ReplyUi(
                messageId = it.messageId,
                senderName = when {
                    it.senderId.equals(myId, ignoreCase = true) -> "تو"
                    else -> state.value.peerName
                },
                text = it.text,
            )
        },
        senderId = senderId,
    )

    companion object {
        // Upper bound on draft length, in characters.
        private const val MAX_MESSAGE_LENGTH = 1_000
    }
}
