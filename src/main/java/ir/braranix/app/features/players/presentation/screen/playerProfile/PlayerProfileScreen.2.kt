package ir.braranix.app.features.players.presentation.screen.playerProfile

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ContentCopy
import androidx.compose.material.icons.filled.PersonAdd
import androidx.compose.material.icons.filled.PersonRemove
import androidx.compose.material.icons.filled.Schedule
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import ir.braranix.app.coreui.component.AppAvatar
import ir.braranix.app.coreui.component.AppGlassSurface
import ir.braranix.app.coreui.component.AppIconPillButton
import ir.braranix.app.coreui.component.AppPrimaryButton
import ir.braranix.app.coreui.component.ringColorFor
import ir.braranix.app.coreui.generated.resources.Res
import ir.braranix.app.coreui.generated.resources.fi_rr_arrow_right
import ir.braranix.app.coreui.theme.AppColors
import ir.braranix.app.shared.friends.FriendshipStatus

/**
 * Top bar with a back button, a centered title and a trailing slot.
 */
@Composable
private fun ProfileHeader(title: String, onBackClick: () -> Unit, trailing: @Composable () -> Unit) {
    Row(
        modifier = Modifier.fillMaxWidth(),
        horizontalArrangement = Arrangement.SpaceBetween,
        verticalAlignment = Alignment.CenterVertically,
    ) {
        AppIconPillButton(
            icon = Res.drawable.fi_rr_arrow_right,
            onClick = onBackClick,
        )
        Text(
            title,
            modifier = Modifier.weight(1f),
            color = AppColors.text,
            fontWeight = FontWeight.Bold,
            textAlign = TextAlign.Center,
            style = MaterialTheme.typography.titleMedium,
        )
        // The fixed 40dp slot keeps the trailing side the same width whether or not trailing draws
        // anything, so the weighted title does not shift between screens.
        Box(modifier = Modifier.width(40.dp), contentAlignment = Alignment.Center) {
            trailing()
        }
    }
}

@Composable
private fun ProfileIdentityCard(
    avatarId: String,
    name: String,
    code: String,
    isSelf: Boolean,
    onCopyCodeClick: () -> Unit,
    onPrivateMessageClick: () -> Unit,
) {
    AppGlassSurface(modifier = Modifier.fillMaxWidth()) {
        Column(
            modifier = Modifier.fillMaxWidth().padding(20.dp),
            verticalArrangement = Arrangement.spacedBy(12.dp),
            horizontalAlignment = Alignment.CenterHorizontally,
        ) {
            AppAvatar(
                avatarId = avatarId,
                size = 88.dp,
                ringColor = ringColorFor(avatarId),
            )
            Text(name, color = AppColors.text, fontWeight = FontWeight.Bold, style = MaterialTheme.typography.headlineSmall)
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.spacedBy(6.dp),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                // The weighted code takes the width left after the copy button and is centered
                // within that space, not across the full card.
                Text(
                    code,
                    modifier = Modifier.weight(1f),
                    color = AppColors.textSecondary,
                    textAlign = TextAlign.Center,
                    style = MaterialTheme.typography.bodyMedium,
                )
                AppIconPillButton(
                    icon = Icons.Default.ContentCopy,
                    iconSize = 28.dp,
                    showBackground = false,
                    iconTint = AppColors.textSecondary,
                    onClick = onCopyCodeClick,
                )
            }
            // On the user's own profile a note replaces the private-message button, so
            // onPrivateMessageClick is never called when isSelf is true.
            if (isSelf) {
                Text(
                    "این پروفایل شماست",
                    color = AppColors.accent,
                    fontWeight = FontWeight.SemiBold,
                    style = MaterialTheme.typography.labelLarge,
                )
            } else {
                AppPrimaryButton(
                    text = "پیام خصوصی",
                    onClick = onPrivateMessageClick,
                    modifier = Modifier.fillMaxWidth(),
                )
            }
        }
    }
}

/**
 * One tappable row for every friendship state; onClick gets no status, so the caller must pick the
 * action (add, cancel, accept, remove) from the status it holds.
 */
@Composable
private fun FriendshipRow(status: FriendshipStatus, onClick: () -> Unit) {
    // Used as an expression, this when must cover every FriendshipStatus, so adding a status fails
    // to compile until it gets an icon, label and tint here.
    val (icon, label, tint) = when (status) {
        FriendshipStatus.NONE -> Triple(Icons.Default.PersonAdd, "افزودن به دوستان", AppColors.accent)
        FriendshipStatus.REQUEST_SENT -> Triple(Icons.Default.Schedule, "درخواست ارسال شد (لغو)", AppColors.textSecondary)
        FriendshipStatus.REQUEST_RECEIVED -> Triple(Icons.Default.PersonAdd, "قبول درخواست دوستی", AppColors.accent)
        FriendshipStatus.FRIENDS -> Triple(Icons.Default.PersonRemove, "حذف از دوستان", AppColors.textSecondary)
    }
    // The clickable sits on the whole surface, so the padding is part of the tap target.
    AppGlassSurface(modifier = Modifier.fillMaxWidth().clickable(onClick = onClick)) {
        Row(
            modifier = Modifier.fillMaxWidth().padding(horizontal = 14.dp, vertical = 14.dp),
            horizontalArrangement = Arrangement.spacedBy(12.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // The label beside the icon already carries the meaning, so the icon has no content
            // description of its own.
            Icon(imageVector = icon, contentDescription = null, tint = tint)
            Text(label, color = AppColors.text, fontWeight = FontWeight.SemiBold, style = MaterialTheme.typography.bodyLarge)
        }
    }
}
