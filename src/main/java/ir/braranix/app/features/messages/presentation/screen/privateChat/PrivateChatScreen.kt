package ir.braranix.app.features.messages.presentation.screen.privateChat

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.KeyboardArrowDown
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.derivedStateOf
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.runtime.snapshotFlow
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalClipboardManager
import androidx.compose.ui.unit.dp
import androidx.compose.runtime.collectAsState
import cafe.adriel.voyager.koin.koinScreenModel
import ir.braranix.app.coreui.component.AppConfirmDialog
import ir.braranix.app.coreui.component.AppErrorView
import ir.braranix.app.coreui.screen.base.BaseScreen
import ir.braranix.app.coreui.screen.base.ScreenControllers
import ir.braranix.app.coreui.sound.rememberChatDingSound
import ir.braranix.app.coreui.theme.AppColors
import ir.braranix.app.features.messages.presentation.formatLastSeen
import ir.braranix.app.features.messages.presentation.screen.privateChat.PrivateChatContract.Effect
import ir.braranix.app.features.messages.presentation.screen.privateChat.PrivateChatContract.Event
import ir.braranix.app.features.messages.presentation.screen.privateChat.PrivateChatContract.State
import ir.braranix.app.features.players.presentation.screen.playerProfile.PlayerProfileScreen
import ir.braranix.app.features.rooms.application.usecase.JoinRoomByCodeUseCase
import ir.braranix.app.features.safety.presentation.ReportDialog
import ir.braranix.app.features.subscription.application.SubscriptionManager
import kotlinx.coroutines.launch
import org.koin.core.component.KoinComponent
import org.koin.core.component.inject
import org.koin.core.parameter.parametersOf

class PrivateChatScreen(
    private val conversationId: String? = null,
    private val peerTag: String? = null,
    private val peerUserId: String? = null,
    private val peerName: String = "",
    private val peerAvatarId: String = "1"
) : BaseScreen<State, Event, Effect, PrivateChatScreenViewModel>(), KoinComponent {

    @Composable
    override fun viewModel() = koinScreenModel<PrivateChatScreenViewModel> {
        // All constructor arguments reach the view model in one PrivateChatArgs. Any of the ids
        // may be null and peerName may be empty.
        parametersOf(PrivateChatArgs(conversationId, peerTag, peerUserId, peerName, peerAvatarId))
    }

    /**
     * Loading is shown by the spinner inside the message area instead of a full-screen overlay.
     */
    override val showFullScreenLoading = false

    override val handler: PrivateChatScreenHandler by inject()

    @Composable
    override fun Content(state: State, controllers: ScreenControllers) {
        val listState = rememberLazyListState()
        val scope = rememberCoroutineScope()
        val joinRoomByCodeUseCase = org.koin.compose.koinInject<JoinRoomByCodeUseCase>()
        val manager = org.koin.compose.koinInject<SubscriptionManager>()
        val subscriptionStatus by manager.status.collectAsState()
        // Locked only when a status exists and reports inactive. A null status, before it has
        // loaded, counts as unlocked, so sending stays open until the status says otherwise.
        val isLocked = (subscriptionStatus?.active == false)

        val clipboardManager = LocalClipboardManager.current
        var showBlockDialog by remember { mutableStateOf(false) }
        var showReportDialog by remember { mutableStateOf(false) }

        // Pre-compute chat rows so the LazyColumn doesn't rebuild them on
        // every recomposition. buildChatRows is keyed on [messages, hasOlder].
        val chatRows = remember(state.messages, state.hasOlder) {
            // Rows are rebuilt only when the messages list or hasOlder changes, compared by
            // equality.
            buildChatRows(state.messages, state.hasOlder)
        }
        // With reverseLayout, index 0 is drawn at the bottom. The first message in the list is the
        // one this key tracks and the one scrollToItem(0) returns to.
        val latestMessageKey = state.messages.firstOrNull()?.key
        val playChatDing = rememberChatDingSound()
        // This is seeded with the current newest key. If messages are already present on first
        // composition, no ding plays for them.
        var prevHighlightKey by remember { mutableStateOf(latestMessageKey) }
        LaunchedEffect(latestMessageKey) {
            // Play sound for incoming messages (not the first load where key goes null→value)
            if (prevHighlightKey != null && latestMessageKey != prevHighlightKey) {
                playChatDing()
            }
            // Updated after the comparison so the next change is measured against this key, not
            // the one from first composition.
            prevHighlightKey = latestMessageKey
        }

        // Show the scroll-to-bottom button once the newest messages are
        // scrolled out of view. derivedStateOf only recomputes when the
        // visible index actually changes.
        val showScrollToBottom by remember {
            // Indices count chat rows, including date separators, not messages. The button appears
            // once the row at index 4 or later is the first one visible.
            derivedStateOf { listState.firstVisibleItemIndex > 3 }
        }

        // Pagination trigger. This effect restarts once per state.hasOlder
        // change, not every frame.
        LaunchedEffect(listState, state.hasOlder) {
            // With no older page there is nothing to watch. The effect relaunches when hasOlder
            // flips back to true.
            if (!state.hasOlder) return@LaunchedEffect
            snapshotFlow { listState.firstVisibleItemIndex }
                .collect { }
        }

        Column(
            Modifier.fillMaxSize(),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            // ── Header ───────────────────────────────────────────────────────
            val peerStatusText = when {
                // Typing outranks online, and online outranks last seen. With none of them known,
                // the header gets a null status.
                state.peerTyping -> "در حال تایپ…"
                state.peerOnline -> "آنلاین"
                state.peerLastSeenAt != null -> formatLastSeen(state.peerLastSeenAt)
                else -> null
            }

            ChatHeader(
                peerName       = state.peerName,
                peerAvatarId   = state.peerAvatarId,
                statusText     = peerStatusText,
                peerOnline     = state.peerOnline,
                typingOrOnline = state.peerTyping || state.peerOnline,
                peerBlocked    = state.peerBlocked,
                onBlock        = {
                    if (state.peerBlocked) onEventSent(Event.UnblockClicked)
                    else showBlockDialog = true
                },
                onMore         = { showReportDialog = true },
                onSendTag      = if (!state.peerBlocked && !isLocked) {
                    { onEventSent(Event.SendMyTagClicked) }
                } else null,
                friendshipStatus = if (!state.peerBlocked) state.friendship else null,
                onFriendAction = { onEventSent(Event.FriendActionClicked) },
                onBack         = { controllers.navigation.pop() },
                onProfile      = state.peerUserId?.let { uid ->
                    { controllers.navigation.push(PlayerProfileScreen(uid)) }
                },
            )

            // ── Message list ─────────────────────────────────────────────────
            Box(modifier = Modifier.weight(1f).fillMaxWidth()) {
                // Branch order sets precedence: loading beats error, and error beats empty. The
                // list and the scroll button appear only when none of these apply.
                when {
                    state.isLoading -> CircularProgressIndicator(
                        modifier = Modifier.align(Alignment.Center),
                        color    = AppColors.accent,
                    )
                    state.loadErrorMessage != null -> AppErrorView(
                        message  = state.loadErrorMessage,
                        onRetry  = { onEventSent(Event.Retry) },
                        modifier = Modifier.align(Alignment.Center),
                    )
                    state.messages.isEmpty() -> Text(
                        text     = "هنوز پیامی نیست. اولین پیام رو تو بفرست 👋",
                        modifier = Modifier.align(Alignment.Center).padding(24.dp),
                        color    = AppColors.textSecondary,
                        style    = MaterialTheme.typography.bodyMedium,
                    )
                    else -> {
                        LazyColumn(
                            modifier = Modifier
                                .fillMaxSize()
                                .padding(horizontal = 12.dp),
                            state               = listState,
                            contentPadding      = PaddingValues(bottom = 8.dp),
                            reverseLayout       = true,
                        ) {
                            // Row keys must be unique within chatRows and must differ from
                            // "loading-older". LazyColumn throws on a duplicate key.
                            items(chatRows, key = { it.key }) { row ->
                                when (row) {
                                    is ChatRow.DateSeparator -> DateSeparatorRow(row.formattedText)

                                    is ChatRow.LoadOlderSpinner -> Box(
                                        modifier         = Modifier.fillMaxWidth().padding(8.dp),
                                        contentAlignment = Alignment.Center,
                                    ) {
                                        Text(
                                            text  = "بارگذاری پیام‌های قدیمی…",
                                            style = MaterialTheme.typography.bodySmall,
                                            color = AppColors.textSecondary,
                                        )
                                    }

                                    is ChatRow.Bubble -> MessageBubble(
                                        msg             = row.msg,
                                        groupPos        = row.groupPos,
                                        currentUserId   = state.currentUserId,
                                        friendName      = state.peerName,
                                        onScrollToReply = { replyKey ->
                                            val idx = state.messages.indexOfFirst { it.key == replyKey }
                                            if (idx >= 0) scope.launch { listState.animateScrollToItem(idx) }
                                        },
                                    )
                                }
                            }
                            // Load-older spinner at the very bottom of a reversed list
                            if (state.isLoadingOlder) {
                                // Emitted after every chat row, so in the reversed list it is
                                // drawn above the oldest message.
                                item(key = "loading-older") {
                                    Box(
                                        modifier         = Modifier.fillMaxWidth().padding(8.dp),
                                        contentAlignment = Alignment.Center,
                                    ) {
                                        CircularProgressIndicator(
                                            modifier    = Modifier.size(24.dp),
                                            color       = AppColors.accent,
                                            strokeWidth = 2.dp,
                                        )
                                    }
                                }
                            }
                        }

                        // Scroll-to-bottom FAB
                        if (showScrollToBottom) {
                            Box(
                                modifier = Modifier
                                    .align(Alignment.BottomEnd)
                                    .padding(12.dp)
                                    .size(40.dp)
                                    .background(AppColors.surfaceVariant, CircleShape)
                                    .clickable { scope.launch { listState.scrollToItem(0) } },
                                contentAlignment = Alignment.Center,
                            ) {
                                Icon(
                                    imageVector        = Icons.Default.KeyboardArrowDown,
                                    contentDescription = "رفتن به آخرین پیام",
                                    tint               = AppColors.text,
                                )
                            }
                        }
                    }
                }
            }
            // ── Blocked bar ──────────────────────────────────────────────────
            if (state.peerBlocked) {
                // The blocked bar takes precedence over the lock bar. The input bar shows only
                // when the peer is neither blocked nor locked.
                BlockedBar(onUnblock = { onEventSent(Event.UnblockClicked) })
            } else if (isLocked) {
                // 🔒 Show lock bar
                LockedBar(onLocked = {
                    manager.promptPremium("برای فرستادن پیام اشتراک لازم است. خواندن پیام‌ها رایگان است.")
                })
            } else {
                // ── Input bar ────────────────────────────────────────────────
                ChatInputBar(
                    replyingTo       = state.replyingTo,
                    peerName         = state.peerName,
                    onCancelReply    = { onEventSent(Event.ReplyCancelled) },
                    draft            = state.draft,
                    onDraftChanged   = { onEventSent(Event.DraftChanged(it)) },
                    onSend           = { onEventSent(Event.SendClicked) },
                )
            }
        }

        /* ── Dialogs ──────────────────────────────────────────────────────── */
        if (showBlockDialog) {
            AppConfirmDialog(
                title       = "مسدود کردن ${state.peerName}؟",
                message     = "دیگر نمی‌توانید به هم پیام بدهید. هر وقت خواستی می‌توانی مسدودیت را برداری.",
                confirmText = "مسدود کن",
                dismissText = "انصراف",
                onConfirm   = { showBlockDialog = false; onEventSent(Event.BlockClicked) },
                onDismiss   = { showBlockDialog = false },
            )
        }

        if (showReportDialog) {
            ReportDialog(
                peerName  = state.peerName,
                onSubmit  = { reason, details ->
                    showReportDialog = false
                    onEventSent(Event.ReportSubmitted(reason, details))
                },
                onDismiss = { showReportDialog = false },
            )
        }
    }
}
