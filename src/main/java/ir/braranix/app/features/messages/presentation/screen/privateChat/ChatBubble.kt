package ir.braranix.app.features.messages.presentation.screen.privateChat

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.combinedClickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import ir.braranix.app.coreui.screen.contract.CommonEffect
import ir.braranix.app.coreui.theme.AppColors
import ir.braranix.app.features.messages.domain.local.MessageStatus
import ir.braranix.app.features.messages.presentation.toPersianDigits
import ir.braranix.app.features.players.presentation.screen.playerProfile.PlayerProfileScreen
import ir.braranix.app.platform.InviteLinks
import kotlin.time.ExperimentalTime
import kotlin.time.Instant
import kotlinx.coroutines.launch
import kotlinx.datetime.TimeZone
import kotlinx.datetime.toLocalDateTime

/** The day label between the messages of two days. */
@Composable
internal fun ChatDayHeader(label: String) {
    // Full width with centred content keeps the label in the middle whichever side the bubbles sit
    // on.
    Box(Modifier.fillMaxWidth().padding(vertical = 8.dp), contentAlignment = Alignment.Center) {
        Text(
            text = label,
            modifier = Modifier
                .background(AppColors.surfaceVariant, RoundedCornerShape(12.dp))
                .padding(horizontal = 12.dp, vertical = 4.dp),
            color = AppColors.textSecondary,
            style = MaterialTheme.typography.labelSmall,
        )
    }
}

/**
 * One message: the quoted message (a tap scrolls to it), the text, a room-invite or tag card when
 * the text carries such a link, and the time, with delivery ticks on my own messages. A failed
 * send offers a retry; a long press opens reply (when [onLongPress] is given) and copy.
 */
@Composable
internal fun ChatBubble(
    row: ChatRow.Bubble,
    onResend: () -> Unit,
    onCopy: (String) -> Unit,
    onLongPress: (() -> Unit)?,
    onTapSelected: (String) -> Unit,
    onJoinRoom: (String) -> Unit,
    onLocalEffect: suspend (CommonEffect) -> Unit,
) {
    val message = row.message
    // Needed because onLocalEffect is a suspend function and the tag card's click handler is not.
    val scope = rememberCoroutineScope()
    // Menu visibility belongs to this bubble alone: a long press sets it, and either menu item or
    // a dismiss clears it.
    var menuOpen by remember { mutableStateOf(false) }
    // Both parses are remembered against the text, so they rerun only when the text changes, not
    // on every recomposition.
    val inviteCode = remember(message.text) { InviteLinks.parse(message.text) }
    // The tag is looked for only when no invite was found, so a text holding both shows only the
    // invite card.
    val tag = remember(message.text) { if (inviteCode == null) InviteLinks.parseTag(message.text) else null }
    // The tail corner sits on the sender's side of the last bubble of a group.
    val tail = if (row.isLastInGroup) 4.dp else 16.dp
    // Corners are given as topStart, topEnd, bottomEnd, bottomStart, so my bubbles take the tail
    // at bottom-start and the peer's at bottom-end, matching the side each row is aligned to
    // below.
    val shape = if (message.fromMe) {
        RoundedCornerShape(16.dp, 16.dp, 16.dp, tail)
    } else {
        RoundedCornerShape(16.dp, 16.dp, tail, 16.dp)
    }
    // A bubble that joins the older one before it gets 2 dp of top space, others get 8 dp; my
    // messages align to Start and the peer's to End.
    Row(
        modifier = Modifier.fillMaxWidth().padding(top = if (row.joinsOlder) 2.dp else 8.dp),
        horizontalArrangement = if (message.fromMe) Arrangement.Start else Arrangement.End,
    ) {
        // The Box gives the DropdownMenu the bubble as its anchor.
        Box {
            // Clipping comes before the background and the click, so the fill and the ripple
            // follow the tailed shape. onClick is empty because only the long press acts.
            Column(
                modifier = Modifier
                    .widthIn(max = 300.dp)
                    .clip(shape)
                    .background(if (message.fromMe) AppColors.accent.copy(alpha = 0.22f) else AppColors.surface)
                    .combinedClickable(onClick = {}, onLongClick = { menuOpen = true })
                    .padding(horizontal = 12.dp, vertical = 8.dp),
                verticalArrangement = Arrangement.spacedBy(4.dp),
            ) {
                // The quote is drawn only for replies; tapping it hands the quoted message id to
                // onTapSelected, and its text is cut to two lines with an ellipsis.
                message.replyTo?.let { reply ->
                    Column(
                        Modifier
                            .clip(RoundedCornerShape(8.dp))
                            .background(AppColors.surfaceVariant)
                            .clickable { onTapSelected(reply.messageId) }
                            .padding(horizontal = 8.dp, vertical = 4.dp),
                    ) {
                        Text(
                            text = reply.senderName,
                            color = AppColors.accent,
                            style = MaterialTheme.typography.labelSmall,
                            fontWeight = FontWeight.Bold,
                            maxLines = 1,
                        )
                        Text(
                            text = reply.text,
                            color = AppColors.textSecondary,
                            style = MaterialTheme.typography.bodySmall,
                            maxLines = 2,
                            overflow = TextOverflow.Ellipsis,
                        )
                    }
                }
                Text(text = message.text, color = AppColors.text, style = MaterialTheme.typography.bodyMedium)
                when {
                    // At most one card appears, with the invite taking precedence, matching how
                    // tag was parsed above.
                    inviteCode != null -> InviteCard(code = inviteCode, onClick = onJoinRoom)
                    // The tag card pushes the player profile screen for the tapped user id through
                    // onLocalEffect instead of using a callback of its own.
                    tag != null -> TagCard(tag = tag, onClick = { userId ->
                        scope.launch { onLocalEffect(CommonEffect.Navigation.Push(PlayerProfileScreen(userId))) }
                    })
                }
                Row(horizontalArrangement = Arrangement.spacedBy(4.dp), verticalAlignment = Alignment.CenterVertically) {
                    // The local hour and minute of sentAt, so a message sent at 9:05 shows ۰۹:۰۵.
                    Text(
                        text = timeOf(message.sentAt),
                        color = AppColors.textSecondary,
                        style = MaterialTheme.typography.labelSmall,
                    )
                    // Delivery marks appear only on my messages; the peer's bubbles show the time
                    // alone.
                    if (message.fromMe) {
                        Text(
                            text = when {
                                // Status is checked before read, so a sending or failed message
                                // never shows the double tick. Otherwise a read message gets two
                                // ticks and an unread one gets one, and only a read message turns
                                // the mark the success colour.
                                message.status == MessageStatus.SENDING -> "🕓"
                                message.status == MessageStatus.FAILED -> "⚠"
                                message.read -> "✓✓"
                                else -> "✓"
                            },
                            color = if (message.read) AppColors.success else AppColors.textSecondary,
                            style = MaterialTheme.typography.labelSmall,
                        )
                    }
                }
                // The retry link appears only on my failed messages and calls onResend, in the
                // same case as the ⚠ mark above.
                if (message.fromMe && message.status == MessageStatus.FAILED) {
                    Text(
                        text = "ارسال نشد · تلاش دوباره",
                        modifier = Modifier.clickable(onClick = onResend),
                        color = AppColors.error,
                        style = MaterialTheme.typography.labelSmall,
                        fontWeight = FontWeight.Bold,
                    )
                }
            }
            DropdownMenu(expanded = menuOpen, onDismissRequest = { menuOpen = false }) {
                // Reply is offered only when a callback is given; copy is always offered.
                if (onLongPress != null) {
                    DropdownMenuItem(text = { Text("پاسخ") }, onClick = {
                        menuOpen = false
                        onLongPress()
                    })
                }
                // Copy hands over the full message text, including any invite or tag link it
                // holds.
                DropdownMenuItem(text = { Text("کپی") }, onClick = {
                    menuOpen = false
                    onCopy(message.text)
                })
            }
        }
    }
}

/** Hour and minute of [epochMillis] in this device's zone, in Persian digits. */
@OptIn(ExperimentalTime::class)
private fun timeOf(epochMillis: Long): String {
    // Converts through the device's current zone, so the same message can show different times on
    // devices set to different zones.
    val t = Instant.fromEpochMilliseconds(epochMillis).toLocalDateTime(TimeZone.currentSystemDefault())
    // Both parts are zero-padded to two digits before the digit conversion, so hour 7 and minute 5
    // become 07:05.
    return "${t.hour.toString().padStart(2, '0')}:${t.minute.toString().padStart(2, '0')}".toPersianDigits()
}
