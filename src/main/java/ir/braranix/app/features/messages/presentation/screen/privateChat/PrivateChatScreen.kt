/*
 * Draws a one-to-one chat screen with three parts: a header showing the peer's presence and an
 * action menu, a reversed message list with paging and a jump-to-newest button, and a bottom bar
 * that is the composer, a blocked notice or a subscription prompt. Content keeps no chat data of
 * its own. It renders the State supplied by the Koin-provided view model and turns each user
 * action into an Event through onEventSent. Only UI flags such as dialog visibility, menu state
 * and the emoji grid live locally in remember. The private composables below receive plain values
 * and callbacks, so Content decides what is enabled.
 */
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
import ir.braranix.app.coreui.screen.base.emitLocalSuspend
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
import kotlin.time.ExperimentalTime
import kotlinx.coroutines.launch
import org.koin.core.component.KoinComponent
import org.koin.core.component.inject
import org.koin.core.parameter.parametersOf
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.lazy.grid.GridCells
import androidx.compose.foundation.lazy.grid.LazyVerticalGrid
import androidx.compose.foundation.lazy.grid.items
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.KeyboardActions
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material.icons.automirrored.filled.Send
import androidx.compose.material.icons.filled.Close
import androidx.compose.material.icons.filled.MoreVert
import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.ui.draw.clip
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.sp
import ir.braranix.app.coreui.component.AppAvatar
import ir.braranix.app.coreui.component.AppIconPillButton
import ir.braranix.app.coreui.component.AppSecondaryButton
import ir.braranix.app.coreui.component.AppTextField
import ir.braranix.app.coreui.component.ringColorFor
import ir.braranix.app.coreui.generated.resources.Res
import ir.braranix.app.coreui.generated.resources.fi_rr_arrow_right
import ir.braranix.app.shared.friends.FriendshipStatus

/**
 * All three identifiers default to null and are passed through unchanged, so the screen itself
 * imposes no rule on which one must be set.
 */
class PrivateChatScreen(
    private val conversationId: String? = null,
    private val peerTag: String? = null,
    private val peerUserId: String? = null,
    private val peerName: String = "",
    private val peerAvatarId: String = "1"
) : BaseScreen<State, Event, Effect, PrivateChatScreenViewModel>(), KoinComponent {

    @Composable
    override fun viewModel() = koinScreenModel<PrivateChatScreenViewModel> {
        // parametersOf hands the view model a PrivateChatArgs built from the constructor fields,
        // so it sees exactly the values captured when this screen was created.
        parametersOf(PrivateChatArgs(conversationId, peerTag, peerUserId, peerName, peerAvatarId))
    }

    /**
     * Content draws its own centered spinner inside the message area while state.isLoading is
     * true, so the header is still drawn during loading.
     */
    override val showFullScreenLoading = false

    /**
     * Resolved lazily from Koin on first access through by inject(), which is available because
     * the class implements KoinComponent.
     */
    override val handler: PrivateChatScreenHandler by inject()

    /** Sends a failed message again. */
    internal fun onResend(row: ChatRow.Bubble) = RetryClickHandler(this, row)()

    /** A long press on a message quotes it in the reply bar. */
    internal fun onLongPress(message: ChatMessageUi) = onEventSent(Event.ReplyClicked(message))

    @OptIn(ExperimentalTime::class)
    @Composable
    override fun Content(state: State, controllers: ScreenControllers) {
        // This one list state is shared by the pagination watcher, the new-message effect, the
        // scroll-to-bottom button and ScrollToRowHandler, so all of them read and move the same
        // scroll position.
        val listState = rememberLazyListState()
        // Coroutines launched here are tied to the composition and are cancelled when Content
        // leaves it, including pending scrolls and room joins.
        val scope = rememberCoroutineScope()
        val joinRoomByCodeUseCase = org.koin.compose.koinInject<JoinRoomByCodeUseCase>()
        val manager = org.koin.compose.koinInject<SubscriptionManager>()
        // collectAsState recomposes Content whenever the manager publishes a new status, and the
        // status may be null.
        val subscriptionStatus by manager.status.collectAsState()
        // Only an explicit inactive status locks the chat: a null status gives isLocked false,
        // while active == false gives true. Sending, replying and tag sharing all check this flag.
        val isLocked = (subscriptionStatus?.active == false)

        // Passed to CopyMessageHandler for every bubble.
        val clipboardManager = LocalClipboardManager.current
        // Dialog flags are local UI state, not part of State, so they reset if Content leaves the
        // composition.
        var showBlockDialog by remember { mutableStateOf(false) }
        var showReportDialog by remember { mutableStateOf(false) }

        // Pre-compute chat rows so the LazyColumn doesn't rebuild them on
        // every recomposition. buildChatRows is keyed on [messages, hasOlder].
        val chatRows = remember(state.messages, state.hasOlder) {
            buildChatRows(state.messages, state.hasOlder)
        }
        // The first message is treated as the newest, which matches the reversed list where index
        // 0 sits at the bottom. The key changes only when a different message becomes first, so
        // older pages added at the end do not restart the effect below.
        val latestMessageKey = state.messages.firstOrNull()?.key
        val playChatDing = rememberChatDingSound()
        // Starts at the key present on first composition and is passed as mutable state, so
        // newestMessageEffect can compare against it and update it across restarts.
        val prevHighlightKey = remember { mutableStateOf(latestMessageKey) }
        LaunchedEffect(latestMessageKey) {
            // Plays the ding for a new incoming message (not on the first load, where the key goes
            // null→value), records the key, and brings the newest message into view.
            newestMessageEffect(state.messages.firstOrNull(), playChatDing, listState, prevHighlightKey)
        }

        // Show the scroll-to-bottom button once the newest messages are
        // scrolled out of view. derivedStateOf only recomputes when the
        // visible index actually changes.
        val showScrollToBottom by remember {
            // The index counts chatRows entries, day headers included, so a first visible index of
            // 4 shows the button while 3 does not.
            derivedStateOf { listState.firstVisibleItemIndex > 3 }
        }

        // Pagination trigger. This effect restarts once per state.hasOlder
        // change, not every frame.
        LaunchedEffect(listState, state.hasOlder) {
            // With no older pages no watcher runs at all. When hasOlder turns true again, the
            // effect restarts with a fresh watcher.
            if (!state.hasOlder) return@LaunchedEffect
            // The state passed in belongs to the composition that started the effect, because
            // other State changes do not restart it.
            olderMessagesWatcher(listState, state, this@PrivateChatScreen)
        }

        Column(
            Modifier.fillMaxSize(),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            // ── Header ───────────────────────────────────────────────────────
            val peerStatusText = when {
                state.peerTyping -> "در حال تایپ…"
                state.peerOnline -> "آنلاین"
                state.peerLastSeenAt != null -> formatLastSeen(state.peerLastSeenAt)
                else -> null
            }

            // Blocking and unblocking differ: unblocking sends UnblockClicked at once, while
            // blocking first opens the confirm dialog. A null tag callback hides that menu item
            // while blocked or locked. A null friendship hides the friend item while blocked. A
            // null profile callback, when peerUserId is missing, leaves the avatar unclickable.
            ChatHeader(
                peerName       = state.peerName,
                peerAvatarId   = state.peerAvatarId,
                subtitle       = peerStatusText,
                online         = state.peerOnline,
                highlightSubtitle = state.peerTyping || state.peerOnline,
                blocked        = state.peerBlocked,
                onBlockToggle  = {
                    if (state.peerBlocked) onEventSent(Event.UnblockClicked)
                    else showBlockDialog = true
                },
                onReportClick  = { showReportDialog = true },
                onSendMyTagClick = if (!state.peerBlocked && !isLocked) {
                    { onEventSent(Event.SendMyTagClicked) }
                } else null,
                friendship     = if (!state.peerBlocked) state.friendship else null,
                onFriendClick  = { onEventSent(Event.FriendActionClicked) },
                onBackClick    = { controllers.navigation.pop() },
                onProfileClick = state.peerUserId?.let { uid ->
                    { controllers.navigation.push(PlayerProfileScreen(uid)) }
                },
            )

            // ── Message list ─────────────────────────────────────────────────
            Box(modifier = Modifier.weight(1f).fillMaxWidth()) {
                // The branch order sets precedence: loading, then the error view, then the empty
                // text, then the list. An error message replaces the list even when messages are
                // already loaded.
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
                        // reverseLayout places item 0 at the bottom and anchors the list there, so
                        // the newest row is visible without scrolling.
                        LazyColumn(
                            modifier = Modifier
                                .fillMaxSize()
                                .padding(horizontal = 12.dp),
                            state               = listState,
                            contentPadding      = PaddingValues(bottom = 8.dp),
                            reverseLayout       = true,
                        ) {
                            // Rows are keyed by their own key so Compose keeps per-item state and
                            // the scroll position when older pages are added or rows shift.
                            items(chatRows, key = { it.key }) { row ->
                                when (row) {
                                    is ChatRow.DayHeader -> ChatDayHeader(label = row.label)

                                    is ChatRow.Bubble -> ChatBubble(
                                        row           = row,
                                        onResend      = { onResend(row) },
                                        onCopy        = CopyMessageHandler(clipboardManager, this@PrivateChatScreen),
                                        // No long-press reply while the peer is blocked or the chat is locked
                                        onLongPress   = if (!state.peerBlocked && !isLocked) { { onLongPress(row.message) } } else null,
                                        onTapSelected = ScrollToRowHandler(chatRows, scope, listState),
                                        onJoinRoom    = JoinByCodeHandler(scope, joinRoomByCodeUseCase, controllers),
                                        onLocalEffect = { controllers.emitLocalSuspend(it) },
                                    )
                                }
                            }
                            // Load-older spinner at the very bottom of a reversed list
                            if (state.isLoadingOlder) {
                                // This key must differ from every ChatRow key, since LazyColumn
                                // requires keys to be unique within one list.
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
                            // The button exists only in the non-empty list branch. scrollToItem(0)
                            // jumps to the newest row without animation.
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
                // The blocked bar takes precedence over the locked bar, so a blocked peer with an
                // inactive subscription shows only the unblock option. The input bar appears only
                // when neither applies.
                BlockedBar(onUnblock = { onEventSent(Event.UnblockClicked) })
            } else if (isLocked) {
                // 🔒 Show lock bar
                LockedBar(onBuy = {
                    manager.promptPremium("برای فرستادن پیام اشتراک لازم است. خواندن پیام‌ها رایگان است.")
                })
            } else {
                // ── Input bar ────────────────────────────────────────────────
                ChatInputBar(
                    replyingTo       = state.replyingTo,
                    peerName         = state.peerName,
                    onCancelReply    = { onEventSent(Event.ReplyCancelled) },
                    value            = state.draft,
                    onValueChange    = { onEventSent(Event.DraftChanged(it)) },
                    onSendClick      = { onEventSent(Event.SendClicked) },
                )
            }
        }

        /* ── Dialogs ──────────────────────────────────────────────────────── */
        if (showBlockDialog) {
            // Dialogs are drawn after the Column, outside its layout. Confirming clears the flag
            // before sending BlockClicked, and dismissing only clears the flag.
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
            // Submitting closes the dialog and then sends ReportSubmitted with the chosen reason
            // and details. The report menu item is offered whether or not the peer is blocked.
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

/**
 * Holds 28 entries, so the 7 fixed columns in ChatInputBar fill exactly four rows.
 */
private val ChatEmojis = listOf(
    "😀", "😂", "🤣", "😊", "😍", "😎", "🤔", "😢",
    "😭", "😡", "😱", "🥳", "😴", "🙄",
    "👍", "👎", "👏", "🙏", "💪", "🔥",
    "❤️", "💔", "🎉", "🎲", "🏆", "💰",
    "🌳", "👀",
)

// ─── Header (avatar + name, action menu) ───────────────────────

@Composable
private fun ChatHeader(
    peerName: String,
    peerAvatarId: String,
    subtitle: String?,
    online: Boolean,
    highlightSubtitle: Boolean,
    blocked: Boolean,
    onBlockToggle: () -> Unit,
    onReportClick: () -> Unit,
    onSendMyTagClick: (() -> Unit)?,
    friendship: FriendshipStatus?,
    onFriendClick: () -> Unit,
    onBackClick: () -> Unit,
    onProfileClick: (() -> Unit)?,
) {
    // Laid out as back button, avatar, a name column that takes the remaining width through its
    // weight, and the menu button at the end.
    Row(
        modifier = Modifier.fillMaxWidth().padding(16.dp),
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.spacedBy(12.dp),
    ) {
        AppIconPillButton(
            icon = Res.drawable.fi_rr_arrow_right,
            onClick = onBackClick,
        )
        // The green badge is drawn only while online, and the ring color is derived from the
        // avatar id by ringColorFor. The avatar takes clicks only when onProfileClick is non-null.
        AppAvatar(
            avatarId = peerAvatarId,
            size = 40.dp,
            ringColor = ringColorFor(peerAvatarId),
            badge = if (online) {
                { Box(Modifier.size(10.dp).background(AppColors.success, CircleShape)) }
            } else null,
            modifier = if (onProfileClick != null) Modifier.clickable(onClick = onProfileClick) else Modifier,
        )
        Column(modifier = Modifier.weight(1f)) {
            Text(
                text = peerName,
                style = MaterialTheme.typography.titleMedium,
                fontWeight = FontWeight.Bold,
                color = AppColors.text,
            )
            // The subtitle uses the success color when the caller asks for highlighting, which
            // Content does for typing or online, and the secondary color otherwise.
            if (subtitle != null) {
                Text(
                    text = subtitle,
                    style = MaterialTheme.typography.labelSmall,
                    color = if (highlightSubtitle) AppColors.success else AppColors.textSecondary,
                )
            }
        }
        // The menu flag is local to the header. Every item sets it to false before running its
        // callback, so the menu closes even when the callback opens a dialog or navigates away.
        var menuOpen by remember { mutableStateOf(false) }
        Box {
            AppIconPillButton(
                icon = Icons.Default.MoreVert,
                onClick = { menuOpen = true },
            )
            DropdownMenu(expanded = menuOpen, onDismissRequest = { menuOpen = false }) {
                if (friendship != null) {
                    // Because this when is used as an expression without an else, it must name
                    // every FriendshipStatus value, and a new status needs a label here before the
                    // code compiles.
                    val label = when (friendship) {
                        FriendshipStatus.FRIENDS -> "حذف از دوستان"
                        FriendshipStatus.REQUEST_SENT -> "لغو درخواست دوستی"
                        FriendshipStatus.REQUEST_RECEIVED -> "قبول درخواست دوستی"
                        FriendshipStatus.NONE -> "افزودن به دوستان"
                    }
                    DropdownMenuItem(text = { Text(label) }, onClick = {
                        menuOpen = false
                        onFriendClick()
                    })
                }
                if (onSendMyTagClick != null) {
                    DropdownMenuItem(text = { Text("ارسال تگ من") }, onClick = {
                        menuOpen = false
                        onSendMyTagClick()
                    })
                }
                // Block and report items are always present. The block label flips with the
                // blocked flag, and the click goes to onBlockToggle either way.
                DropdownMenuItem(text = {
                    Text(if (blocked) "رفع مسدودیت" else "مسدود کردن")
                }, onClick = {
                    menuOpen = false
                    onBlockToggle()
                })
                DropdownMenuItem(text = { Text("گزارش") }, onClick = {
                    menuOpen = false
                    onReportClick()
                })
            }
        }
    }
}

// ─── Input bar (emoji grid, reply chip) ────────────────────────

@Composable
private fun ChatInputBar(
    replyingTo: ChatMessageUi?,
    peerName: String,
    onCancelReply: () -> Unit,
    value: String,
    onValueChange: (String) -> Unit,
    onSendClick: () -> Unit,
) {
    // The emoji grid flag is local, so the grid closes whenever the input bar leaves the
    // composition, for example when the chat becomes blocked or locked.
    var showEmojis by remember { mutableStateOf(false) }
    Column(modifier = Modifier.fillMaxWidth().padding(12.dp), verticalArrangement = Arrangement.spacedBy(8.dp)) {
        // The reply chip sits above both the emoji grid and the text field while a reply target is
        // set.
        if (replyingTo != null) {
            ReplyBar(message = replyingTo, peerName = peerName, onCancel = onCancelReply)
        }
        if (showEmojis) {
            // The grid has a fixed height of 140dp and is clipped to rounded corners before its
            // background and padding are drawn.
            LazyVerticalGrid(
                columns = GridCells.Fixed(7),
                modifier = Modifier
                    .fillMaxWidth()
                    .height(140.dp)
                    .clip(RoundedCornerShape(16.dp))
                    .background(AppColors.surface)
                    .padding(4.dp),
            ) {
                // Tapping an emoji appends it to the end of the current draft through
                // onValueChange, so "hi" becomes "hi👍" rather than gaining the emoji at the
                // cursor. The grid stays open for further picks.
                items(ChatEmojis) { emoji ->
                    Text(
                        text = emoji,
                        fontSize = 22.sp,
                        modifier = Modifier
                            .padding(2.dp)
                            .clip(CircleShape)
                            .clickable { onValueChange(value + emoji) }
                            .padding(6.dp),
                    )
                }
            }
        }
        Row(
            modifier = Modifier.fillMaxWidth(),
            verticalAlignment = Alignment.CenterVertically,
            horizontalArrangement = Arrangement.spacedBy(8.dp),
        ) {
            // The keyboard's Send action and the round button both call the same onSendClick, and
            // nothing here checks for an empty draft.
            AppTextField(
                value = value,
                onValueChange = onValueChange,
                modifier = Modifier.weight(1f),
                placeholder = "پیام فارسی بنویس...",
                keyboardOptions = KeyboardOptions(imeAction = ImeAction.Send),
                keyboardActions = KeyboardActions(onSend = { onSendClick() }),
            )
            // Toggles the emoji grid above the field.
            Text(
                text = "😊",
                fontSize = 26.sp,
                modifier = Modifier
                    .clip(CircleShape)
                    .clickable { showEmojis = !showEmojis }
                    .padding(6.dp),
            )
            // The send button is a 44dp accent circle whose click goes straight to onSendClick.
            Box(
                modifier = Modifier
                    .size(44.dp)
                    .background(AppColors.accent, CircleShape)
                    .clickable(onClick = onSendClick),
                contentAlignment = Alignment.Center,
            ) {
                Icon(Icons.AutoMirrored.Filled.Send, contentDescription = null, tint = AppColors.background)
            }
        }
    }
}

@Composable
private fun LockedBar(onBuy: () -> Unit) {
    // Weight 1f on the message text pushes the purchase button to the end of the row.
    Row(
        modifier = Modifier.fillMaxWidth().padding(12.dp),
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.spacedBy(12.dp),
    ) {
        Text(
            text = "فرستادن پیام نیاز به اشتراک دارد.",
            style = MaterialTheme.typography.bodyMedium,
            color = AppColors.textSecondary,
            modifier = Modifier.weight(1f),
        )
        AppSecondaryButton(text = "خرید اشتراک", onClick = onBuy)
    }
}

@Composable
private fun BlockedBar(onUnblock: () -> Unit) {
    // Same layout as LockedBar: the text fills the width and the unblock button sits at the end.
    Row(
        modifier = Modifier.fillMaxWidth().padding(12.dp),
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.spacedBy(12.dp),
    ) {
        Text(
            text = "این کاربر را مسدود کرده\u200cای.",
            style = MaterialTheme.typography.bodyMedium,
            color = AppColors.textSecondary,
            modifier = Modifier.weight(1f),
        )
        AppSecondaryButton(text = "رفع مسدودیت", onClick = onUnblock)
    }
}

/** Compact composer chip shown when the user is replying to a message. */
@Composable
private fun ReplyBar(message: ChatMessageUi, peerName: String, onCancel: () -> Unit) {
    // The chip shows a thin accent strip, two text lines and a close button, on a rounded surface
    // background.
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .background(AppColors.surfaceVariant, RoundedCornerShape(12.dp))
            .padding(start = 12.dp, top = 6.dp, bottom = 6.dp, end = 4.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        Box(
            modifier = Modifier
                .size(width = 3.dp, height = 32.dp)
                .background(AppColors.accent, RoundedCornerShape(2.dp)),
        )
        Column(
            modifier = Modifier
                .weight(1f)
                .padding(horizontal = 8.dp),
        ) {
            // The label names the user themself when the quoted message is fromMe, and the peer's
            // name otherwise.
            Text(
                text = "پاسخ به ${if (message.fromMe) "خودت" else peerName}",
                color = AppColors.accent,
                style = MaterialTheme.typography.labelSmall,
                fontWeight = FontWeight.Bold,
                maxLines = 1,
            )
            // The quoted text is cut to a single line with an ellipsis, however long the message
            // is.
            Text(
                text = message.text,
                color = AppColors.textSecondary,
                style = MaterialTheme.typography.bodySmall,
                maxLines = 1,
                overflow = TextOverflow.Ellipsis,
            )
        }
        // The close target calls onCancel, which in this screen sends ReplyCancelled.
        Box(
            modifier = Modifier
                .size(32.dp)
                .clip(CircleShape)
                .clickable(onClick = onCancel),
            contentAlignment = Alignment.Center,
        ) {
            Icon(
                Icons.Default.Close,
                contentDescription = "لغو پاسخ",
                tint = AppColors.textSecondary,
                modifier = Modifier.size(18.dp),
            )
        }
    }
}
