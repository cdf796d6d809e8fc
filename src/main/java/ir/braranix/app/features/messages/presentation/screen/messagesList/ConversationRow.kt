/*
 * Renders one row of the conversation list from a ConversationDto. The avatar sits on the leading
 * side, and an unread badge appears on the trailing side only when the unread count is above zero.
 */
package ir.braranix.app.features.messages.presentation.screen.messagesList

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.defaultMinSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import ir.braranix.app.coreui.component.AppAvatar
import ir.braranix.app.coreui.component.AppGlassListRow
import ir.braranix.app.coreui.component.ringColorFor
import ir.braranix.app.coreui.theme.AppColors
import ir.braranix.app.features.messages.presentation.toPersianDigits
import ir.braranix.app.shared.messages.ConversationDto

/** One conversation in the list: the peer, the last message and the unread count. */
@Composable
internal fun ConversationRow(dto: ConversationDto, onClick: () -> Unit) {
    // My own last message gets a Persian "you:" prefix; when there is no last message text at all,
    // the subtitle falls back to the peer's tag.
    val last = dto.lastMessageText?.let { if (dto.lastMessageFromMe) "تو: $it" else it }
    AppGlassListRow(
        title = dto.peer.displayName,
        subtitle = last ?: dto.peer.tag,
        leading = {
            AppAvatar(dto.peer.avatarId, size = 44.dp, ringColor = ringColorFor(dto.peer.avatarId))
        },
        trailing = if (dto.unreadCount > 0) {
            {
                // The minimum size keeps a one-digit count in a 22 dp circle, while longer counts
                // widen it, and CircleShape then rounds it into a pill with 6 dp side padding.
                Box(
                    modifier = Modifier
                        .defaultMinSize(minWidth = 22.dp, minHeight = 22.dp)
                        .background(AppColors.accent, CircleShape)
                        .padding(horizontal = 6.dp, vertical = 2.dp),
                    contentAlignment = Alignment.Center,
                ) {
                    // The count is shown in full with no cap, converted to Persian digits, so 12
                    // becomes ۱۲.
                    Text(
                        text = dto.unreadCount.toString().toPersianDigits(),
                        color = AppColors.background,
                        style = MaterialTheme.typography.labelSmall,
                        fontWeight = FontWeight.Bold,
                    )
                }
            }
        } else null,
        onClick = onClick,
    )
}
