package ir.braranix.app.features.messages.presentation.screen.privateChat

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.grid.GridCells
import androidx.compose.foundation.lazy.grid.LazyVerticalGrid
import androidx.compose.foundation.lazy.grid.items
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.KeyboardActions
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.Send
import androidx.compose.material.icons.filled.Close
import androidx.compose.material.icons.filled.MoreVert
import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import ir.braranix.app.coreui.component.AppAvatar
import ir.braranix.app.coreui.component.AppIconPillButton
import ir.braranix.app.coreui.component.AppSecondaryButton
import ir.braranix.app.coreui.component.AppTextField
import ir.braranix.app.coreui.component.ringColorFor
import ir.braranix.app.coreui.generated.resources.Res
import ir.braranix.app.coreui.generated.resources.fi_rr_arrow_right
import ir.braranix.app.coreui.theme.AppColors
import ir.braranix.app.shared.friends.FriendshipStatus

/**
 * Emoji offered by the input bar's picker. Some entries, such as the red heart, are several code
 * points long and are appended as whole strings, never split.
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
    peerAvatarId: String?,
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
    Row(
        modifier = Modifier.fillMaxWidth().padding(16.dp),
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.spacedBy(12.dp),
    ) {
        AppIconPillButton(
            icon = Res.drawable.fi_rr_arrow_right,
            onClick = onBackClick,
        )
        // The online badge is drawn only when online is true. The avatar is clickable only when
        // onProfileClick is given.
        AppAvatar(
            avatarId = peerAvatarId,
            size = 40.dp,
            ringColor = ringColorFor(peerAvatarId),
            badge = if (online) {
                { Box(Modifier.size(10.dp).background(AppColors.success, CircleShape)) }
            } else null,
            modifier = if (onProfileClick != null) Modifier.clickable(onClick = onProfileClick) else Modifier,
        )
        // Weight 1 lets the name column take the leftover width. This keeps the menu button pinned
        // to the row's end however long peerName is.
        Column(modifier = Modifier.weight(1f)) {
            Text(
                text = peerName,
                style = MaterialTheme.typography.titleMedium,
                fontWeight = FontWeight.Bold,
                color = AppColors.text,
            )
            if (subtitle != null) {
                // highlightSubtitle only switches the colour to success. The subtitle text itself
                // comes from the caller.
                Text(
                    text = subtitle,
                    style = MaterialTheme.typography.labelSmall,
                    color = if (highlightSubtitle) AppColors.success else AppColors.textSecondary,
                )
            }
        }
        // The menu's open state lives only in this header. Every item closes the menu before
        // calling its callback, so it is already shut when the callback runs.
        var menuOpen by remember { mutableStateOf(false) }
        Box {
            AppIconPillButton(
                icon = Icons.Default.MoreVert,
                autoMirror = false,
                onClick = { menuOpen = true },
            )
            DropdownMenu(expanded = menuOpen, onDismissRequest = { menuOpen = false }) {
                // A null friendship hides the friend action entirely. NONE still shows it, as
                // "add".
                if (friendship != null) {
                    // This when has no else branch, so a new FriendshipStatus value will not
                    // compile until it gets a label here.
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
                // Passing null for onSendMyTagClick removes this item. The block and report items
                // below are always shown.
                if (onSendMyTagClick != null) {
                    DropdownMenuItem(text = { Text("ارسال تگ من") }, onClick = {
                        menuOpen = false
                        onSendMyTagClick()
                    })
                }
                // The label follows the current blocked flag. The same onBlockToggle is called in
                // both states, and the caller decides the direction.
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
    // The picker's open state is local to the bar. It starts closed and resets when the bar leaves
    // composition.
    var showEmojis by remember { mutableStateOf(false) }
    Column(modifier = Modifier.fillMaxWidth().padding(12.dp), verticalArrangement = Arrangement.spacedBy(8.dp)) {
        // The reply chip sits above the emoji grid and the text field.
        if (replyingTo != null) {
            ReplyBar(message = replyingTo, peerName = peerName, onCancel = onCancelReply)
        }
        if (showEmojis) {
            // Seven fixed columns over the 28 entries of ChatEmojis give four rows. The 140dp
            // height caps the panel, and the grid scrolls inside it when its rows need more room.
            LazyVerticalGrid(
                columns = GridCells.Fixed(7),
                modifier = Modifier
                    .fillMaxWidth()
                    .height(140.dp)
                    .clip(RoundedCornerShape(16.dp))
                    .background(AppColors.surface)
                    .padding(4.dp),
            ) {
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
            // The keyboard's Send action and the round send button both call the same onSendClick.
            // Any empty-text check belongs to the caller.
            AppTextField(
                value = value,
                onValueChange = onValueChange,
                modifier = Modifier.weight(1f),
                placeholder = "پیام فارسی بنویس...",
                keyboardOptions = KeyboardOptions(imeAction = ImeAction.Send),
                keyboardActions = KeyboardActions(onSend = { onSendClick() }),
            )
            Text(
                text = "😊",
                fontSize = 26.sp,
                modifier = Modifier
                    .clip(CircleShape)
                    .clickable { showEmojis = !showEmojis }
                    .padding(6.dp),
            )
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
    Row(
        modifier = Modifier.fillMaxWidth().padding(12.dp),
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.spacedBy(12.dp),
    ) {
        // Weight 1 on the text keeps the button at its natural width and lets the message wrap.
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
    Row(
        modifier = Modifier.fillMaxWidth().padding(12.dp),
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.spacedBy(12.dp),
    ) {
        // Weight 1 on the text keeps the unblock button at its natural width and lets the message
        // wrap.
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
            // fromMe picks the self label, otherwise the peer's name.
            Text(
                text = "پاسخ به ${if (message.fromMe) "خودت" else peerName}",
                color = AppColors.accent,
                style = MaterialTheme.typography.labelSmall,
                fontWeight = FontWeight.Bold,
                maxLines = 1,
            )
            // One line with an ellipsis keeps the chip a fixed height, whatever the quoted
            // message's length.
            Text(
                text = message.text,
                color = AppColors.textSecondary,
                style = MaterialTheme.typography.bodySmall,
                maxLines = 1,
                overflow = TextOverflow.Ellipsis,
            )
        }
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
