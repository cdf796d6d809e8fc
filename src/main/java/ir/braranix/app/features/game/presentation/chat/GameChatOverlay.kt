/*
 * Draws the in-game chat as stateless Compose UI. Everything shown comes from GameChatUiState, and
 * every tap is reported through callbacks whose roles line up with GameChatScreenModel's open,
 * toggleOpen, close, setMuted, send and sendQuick. BoxScopeChat pins a column to the bottom end of
 * its Box: the round chat button, with either the open panel or the latest-message toast above it.
 * ChatPanel owns the only local state, the free-text draft, and MessageRow draws one bubble.
 */
package ir.braranix.app.features.game.presentation.chat

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.grid.GridCells
import androidx.compose.foundation.lazy.grid.LazyVerticalGrid
import androidx.compose.foundation.lazy.grid.items
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.BasicTextField
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.SolidColor
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import ir.braranix.app.shared.rooms.ChatLimits
import ir.braranix.app.shared.rooms.ChatMessageDto

/** Preset lines and reactions (id to label); free for every player. */
val QuickChatPresets: List<Pair<String, String>> = listOf(
    "hi" to "سلام!",
    "gl" to "موفق باشی",
    "nice" to "حرکت خوبی بود",
    "hurry" to "زودتر بازی کن",
    "oops" to "اوه!",
    "gg" to "بازی خوبی بود",
    "laugh" to "😂",
    "clap" to "👏",
    "fire" to "🔥",
)

/** Emojis added to the free-text draft. */
val ChatEmojis: List<String> = listOf("😀", "😂", "😍", "😎", "😢", "😡", "👍", "👎", "🙏", "🔥", "🎉", "💪")

/**
 * Given to clip and border alike, so the rounded outline lines up exactly with the clipped
 * background.
 */
private val PanelShape = RoundedCornerShape(16.dp)
/**
 * Used by the toast, the preset chips, the input, the send button and the message bubbles, so
 * these small elements share one corner radius.
 */
private val ChipShape = RoundedCornerShape(10.dp)

/**
 * The chat layer of an online game: a chat button with the unread count, a toast of the latest
 * message while closed, and the panel (messages, presets, emojis, input) while open. Free text
 * needs [canFreeChat]; otherwise the input row calls [onLockedTap].
 */
@Composable
fun BoxScopeChat(
    state: GameChatUiState,
    selfUserId: String,
    onToggle: () -> Unit,
    onClose: () -> Unit,
    onSend: (String) -> Unit,
    onSetMuted: (Boolean) -> Unit,
    onOpen: () -> Unit,
    canFreeChat: Boolean,
    onSendQuick: (String) -> Unit,
    onLockedTap: () -> Unit,
    modifier: Modifier = Modifier,
) {
    // The caller's modifier sizes this outer Box, which sets the area the chat can occupy. The
    // column aligns inside it.
    Box(modifier) {
        // BottomEnd follows layout direction, so under a right-to-left layout the column sits in
        // the bottom-left corner. End alignment keeps the panel or toast flush with the button.
        Column(
            modifier = Modifier.align(Alignment.BottomEnd).padding(12.dp),
            horizontalAlignment = Alignment.End,
            verticalArrangement = Arrangement.spacedBy(8.dp),
        ) {
            // The panel and the toast are mutually exclusive: while the panel is open, no toast is
            // drawn, even if state still holds one.
            if (state.isOpen) {
                // The callbacks are passed by position, so their order must follow ChatPanel's
                // parameter list exactly.
                ChatPanel(state, selfUserId, onClose, onSend, onSetMuted, canFreeChat, onSendQuick, onLockedTap)
            } else {
                // A null toast draws nothing. Tapping the toast calls onOpen rather than onToggle,
                // so it can only open the panel, never close it.
                state.toast?.let { t ->
                    Text(
                        text = "${t.senderName}: ${t.text}",
                        modifier = Modifier
                            .widthIn(max = 240.dp)
                            .clip(ChipShape)
                            .background(Color(0xE6101535))
                            .clickable(onClick = onOpen)
                            .padding(horizontal = 10.dp, vertical = 6.dp),
                        color = Color.White,
                        maxLines = 2,
                        overflow = TextOverflow.Ellipsis,
                        fontSize = 13.sp,
                    )
                }
            }
            // The badge shares this Box with the button, so TopEnd places it over the button's
            // corner.
            Box(contentAlignment = Alignment.Center) {
                // Clip, background, border and click come before the padding, so the whole 48 dp
                // circle is drawn and tappable. The 13 dp top padding only lowers the label,
                // because textAlign centres horizontally and not vertically.
                Text(
                    text = "چت",
                    modifier = Modifier
                        .size(48.dp)
                        .clip(CircleShape)
                        .background(Color(0xE6134E4A))
                        .border(1.dp, Color(0x66FFFFFF), CircleShape)
                        .clickable(onClick = onToggle)
                        .padding(top = 13.dp),
                    color = Color.White,
                    textAlign = TextAlign.Center,
                    fontWeight = FontWeight.Bold,
                )
                // Hidden at zero and while the panel is open, so no count shows over an open
                // panel.
                if (state.unreadCount > 0 && !state.isOpen) {
                    // It has no minimum size, so the pill widens with the number of digits, for
                    // example from 7 to 42.
                    Text(
                        text = state.unreadCount.toString(),
                        modifier = Modifier
                            .align(Alignment.TopEnd)
                            .background(Color(0xFFFF6B6B), CircleShape)
                            .padding(horizontal = 5.dp),
                        color = Color.White,
                        fontSize = 11.sp,
                    )
                }
            }
        }
    }
}

/**
 * Lays out the open panel from top to bottom: a mute and close row, the message list, the preset
 * grid, and then either the emoji grid with the input row or the locked notice.
 */
@Composable
private fun ChatPanel(
    state: GameChatUiState,
    selfUserId: String,
    onClose: () -> Unit,
    onSend: (String) -> Unit,
    onSetMuted: (Boolean) -> Unit,
    canFreeChat: Boolean,
    onSendQuick: (String) -> Unit,
    onLockedTap: () -> Unit,
) {
    // Plain remember, so the draft lives only while the panel is composed. Closing the panel or
    // recreating the activity empties it.
    val draft = remember { mutableStateOf("") }
    // The list state lives here, so each time the panel opens the list starts fresh and the effect
    // below positions it.
    val listState = rememberLazyListState()
    // Keyed on the message count, so it runs when the panel opens and again whenever the count
    // changes, jumping to the newest line.
    LaunchedEffect(state.messages.size) {
        // The guard matters because lastIndex of an empty list is -1, and scrollToItem requires a
        // non-negative index.
        if (state.messages.isNotEmpty()) listState.scrollToItem(state.messages.lastIndex)
    }
    // Fixed at 300 dp wide. The height comes from the capped list and grids inside, not from the
    // panel.
    Column(
        modifier = Modifier
            .width(300.dp)
            .clip(PanelShape)
            .background(Color(0xF00E1438))
            .border(1.dp, Color(0x33FFFFFF), PanelShape)
            .padding(10.dp),
        verticalArrangement = Arrangement.spacedBy(8.dp),
    ) {
        // The mute label takes all spare width, which pushes the close target to the row's end.
        Row(verticalAlignment = Alignment.CenterVertically) {
            // Tapping reports the inverse of the current isMuted, and the label shows the action
            // the tap will perform.
            Text(
                text = if (state.isMuted) "صدادار کردن" else "بی‌صدا کردن",
                modifier = Modifier
                    .weight(1f)
                    .clickable { onSetMuted(!state.isMuted) }
                    .padding(4.dp),
                color = Color(0xFFC4CCF2),
                fontSize = 13.sp,
            )
            // A 32 dp circular tap target that calls onClose, which only closes, unlike the main
            // button's toggle.
            Box(Modifier.size(32.dp).clip(CircleShape).clickable(onClick = onClose), Alignment.Center) {
                // The target's content is drawn by closeIconContent and centred in the circle.
                closeIconContent()
            }
        }
        // Capped at 160 dp, so longer histories scroll inside the list instead of growing the
        // panel.
        LazyColumn(
            state = listState,
            modifier = Modifier.fillMaxWidth().heightIn(max = 160.dp),
            verticalArrangement = Arrangement.spacedBy(4.dp),
        ) {
            // Keyed by message id, so rows keep their identity when the oldest messages are
            // trimmed. LazyColumn rejects duplicate keys, so ids must be unique within the list.
            // isMine compares senderId with selfUserId, so the screen model's local echoes count
            // as mine.
            items(state.messages, key = { it.id }) { m -> MessageRow(m, m.senderId == selfUserId) }
        }
        // Three fixed columns, capped at 110 dp so extra rows of presets scroll instead of pushing
        // the input down.
        LazyVerticalGrid(
            columns = GridCells.Fixed(3),
            modifier = Modifier.fillMaxWidth().heightIn(max = 110.dp),
            horizontalArrangement = Arrangement.spacedBy(4.dp),
            verticalArrangement = Arrangement.spacedBy(4.dp),
        ) {
            // Each pair is destructured. The label is shown, but only the id is reported, and
            // sendQuick looks the label up again by that id.
            items(QuickChatPresets) { (id, label) ->
                Text(
                    text = label,
                    modifier = Modifier
                        .clip(ChipShape)
                        .background(Color(0x33FFFFFF))
                        .border(1.dp, Color(0x40FFFFFF), ChipShape)
                        .clickable { onSendQuick(id) }
                        .padding(horizontal = 6.dp, vertical = 8.dp),
                    color = Color.White,
                    textAlign = TextAlign.Center,
                    style = MaterialTheme.typography.bodySmall,
                )
            }
        }
        // Without free chat, the emoji grid and the input are never composed, so the draft cannot
        // change. Presets stay available to every player.
        if (canFreeChat) {
            // Six fixed columns, capped at 80 dp; any extra emoji rows scroll.
            LazyVerticalGrid(
                columns = GridCells.Fixed(6),
                modifier = Modifier.fillMaxWidth().heightIn(max = 80.dp),
            ) {
                // A tap appends the emoji and cuts the result to ChatLimits.MAX_TEXT_LENGTH, so at
                // the limit further taps change nothing. take counts UTF-16 chars, and most of
                // these emojis take two each.
                items(ChatEmojis) { emoji ->
                    Text(
                        emoji,
                        Modifier
                            .clip(RoundedCornerShape(8.dp))
                            .clickable { draft.value = (draft.value + emoji).take(ChatLimits.MAX_TEXT_LENGTH) }
                            .padding(4.dp),
                        fontSize = 22.sp,
                        textAlign = TextAlign.Center,
                    )
                }
            }
            // The field takes all width left over by the send button beside it.
            Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(6.dp)) {
                // Text typed or pasted past the limit is truncated, not rejected: the first
                // MAX_TEXT_LENGTH chars are kept.
                BasicTextField(
                    value = draft.value,
                    onValueChange = { draft.value = it.take(ChatLimits.MAX_TEXT_LENGTH) },
                    modifier = Modifier
                        .weight(1f)
                        .clip(ChipShape)
                        .background(Color(0x26FFFFFF))
                        .padding(horizontal = 8.dp, vertical = 8.dp),
                    textStyle = TextStyle(color = Color.White, fontSize = 14.sp),
                    cursorBrush = SolidColor(Color.White),
                    singleLine = true,
                )
                // The send action is drawn as a tappable Text, not a Button, so it has no disabled
                // state. The check inside its click handler does the gating.
                Text(
                    text = "ارسال",
                    modifier = Modifier
                        .clip(ChipShape)
                        .background(Color(0xFFFFB547))
                        .clickable {
                            // Blank or whitespace-only drafts are ignored and left in the field.
                            // The screen model's send trims again and drops empty text.
                            if (draft.value.isNotBlank()) {
                                onSend(draft.value)
                                // The draft clears as soon as it is handed over, whatever happens
                                // to the send afterwards.
                                draft.value = ""
                            }
                        }
                        .padding(horizontal = 10.dp, vertical = 8.dp),
                    color = Color(0xFF1B1B1B),
                    fontWeight = FontWeight.Bold,
                )
            }
        } else {
            // Shown in place of the emojis and input. Tapping it reports onLockedTap to the
            // caller.
            Text(
                text = "🔒 چت آزاد با اشتراک",
                modifier = Modifier
                    .fillMaxWidth()
                    .clip(ChipShape)
                    .background(Color(0x26FFFFFF))
                    .clickable(onClick = onLockedTap)
                    .padding(horizontal = 8.dp, vertical = 10.dp),
                color = Color(0xFFC4CCF2),
                textAlign = TextAlign.Center,
            )
        }
    }
}

/** One chat line; the user's own lines sit on the other side in another colour. */
@Composable
internal fun MessageRow(m: ChatMessageDto, isMine: Boolean) {
    // Own lines go to the start edge and others to the end edge. Both follow layout direction, so
    // the sides swap under right-to-left.
    Row(Modifier.fillMaxWidth(), horizontalArrangement = if (isMine) Arrangement.Start else Arrangement.End) {
        // Each bubble is at most 230 dp wide, and longer text wraps inside it.
        Column(
            modifier = Modifier
                .widthIn(max = 230.dp)
                .clip(ChipShape)
                .background(if (isMine) Color(0xFF134E4A) else Color(0xFF232E6E))
                .padding(horizontal = 8.dp, vertical = 4.dp),
        ) {
            // Only other players' lines show the sender's name, cut to one line.
            if (!isMine) Text(m.senderName, color = Color(0xFFFFD98A), fontSize = 11.sp, maxLines = 1)
            // The text has no line limit, so a long message makes the bubble taller, and the list
            // scrolls to fit.
            Text(m.text, color = Color.White, fontSize = 14.sp)
        }
    }
}
