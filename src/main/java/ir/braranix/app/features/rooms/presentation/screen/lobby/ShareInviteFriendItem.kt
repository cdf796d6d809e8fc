/*
 * Draws one friend row in the invite list: avatar, name and a send button. The friend is taken
 * from items by index, so index must be in range. The button's label and whether a tap does
 * anything depend on whether the friend's userId is in state.sentTo or state.sendingTo.
 */
package ir.braranix.app.features.rooms.presentation.screen.lobby

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import ir.braranix.app.coreui.component.AppAvatar
import ir.braranix.app.coreui.component.AppTextActionButton
import ir.braranix.app.coreui.theme.AppColors
import ir.braranix.app.shared.friends.FriendDto

@Composable
internal fun  LazyItemScope.ShareInviteFriendItem (
    index: Int,
    items: List<FriendDto>,
    state: LobbyContract.State,
    onSendToFriend: (FriendDto) -> Unit,
) = items[index].run {
    // If a userId is in both sets, sent wins in the label below.
    val sent = userId in state.sentTo
    val sending = userId in state.sendingTo
    Row(
        Modifier.fillMaxWidth(),
        horizontalArrangement = Arrangement.spacedBy(10.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        AppAvatar(avatarId = avatarId, size = 40.dp)
        // weight(1f) makes the name fill the free width and pushes the button to the row's end.
        Text(
            displayName,
            Modifier.weight(1f),
            color = AppColors.text,
            style = MaterialTheme.typography.bodyMedium,
        )
        // Taps only call onSendToFriend while the friend is neither sent nor sending, so repeat
        // taps send nothing more.
        AppTextActionButton(
            text = when {
                sent -> "ارسال شد ✓"
                sending -> "…"
                else -> "ارسال"
            },
            onClick = {
                if (!sent && !sending) onSendToFriend(this@run)
            },
        )
    }
}
