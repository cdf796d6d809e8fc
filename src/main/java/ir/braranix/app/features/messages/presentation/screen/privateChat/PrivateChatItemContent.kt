/*
 * Builds the item renderer for the private chat list: each index is looked up in the given items
 * and drawn either as a day header or as a message bubble. The bubble's callbacks go back to the
 * screen for resend and long-press, to the clipboard for copying, to the list state for scrolling,
 * to a join-by-code handler and to the screen controllers for local effects.
 */
package ir.braranix.app.features.messages.presentation.screen.privateChat

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.runtime.Composable
import androidx.compose.ui.platform.ClipboardManager
import androidx.compose.ui.text.AnnotatedString
import ir.braranix.app.coreui.screen.base.ScreenControllers
import ir.braranix.app.coreui.screen.base.emitLocalSuspend
import ir.braranix.app.coreui.screen.contract.CommonEffect
import ir.braranix.app.features.rooms.application.usecase.JoinRoomByCodeUseCase
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

private val PrivateChatItemContent: (List<ChatRow>, PrivateChatContract.State, Boolean, PrivateChatScreen, ClipboardManager, List<ChatRow>, CoroutineScope, LazyListState, JoinRoomByCodeUseCase, ScreenControllers) -> @Composable (LazyItemScope, Int) -> Unit =
    { items, state, locked, screen, clipboard, rows, scope, listState, joinByCode, controllers ->
        { _, index ->
            when (val row = items[index]) {
                is ChatRow.DayHeader -> ChatDayHeader(label = row.label)
                is ChatRow.Bubble    -> ChatBubble(
                    row           = row,
                    onResend      = { screen.onResend(row) },
                    onCopy        = { clipboard.setText(AnnotatedString(it)) },
                    // No long-press action while the peer is blocked or the chat is locked
                    onLongPress   = if (!state.peerBlocked && !locked) { { screen.onLongPress(row.message) } } else null,
                    onTapSelected = { id ->
                        val target = rows.indexOfFirst { it is ChatRow.Bubble && it.message.clientId == id }
                        if (target >= 0) scope.launch { listState.animateScrollToItem(target) }
                    },
                    onJoinRoom    = JoinByCodeHandler(scope, joinByCode, controllers),
                    onLocalEffect = { controllers.emitLocalSuspend(it) },
                )
            }
        }
    }
