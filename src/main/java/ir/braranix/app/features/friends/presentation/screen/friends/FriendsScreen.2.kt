package ir.braranix.app.features.friends.presentation.screen.friends

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp

import ir.braranix.app.coreui.component.AppAvatar
import ir.braranix.app.coreui.component.AppGlassListRow
import ir.braranix.app.coreui.component.AppPrimaryButton
import ir.braranix.app.coreui.component.AppSecondaryButton
import ir.braranix.app.coreui.component.ringColorFor
import ir.braranix.app.coreui.theme.AppColors
import ir.braranix.app.shared.friends.FriendDto
import ir.braranix.app.shared.friends.FriendRequestsResponse

/** سطر قابل لمس دوستان؛ [onClick] با لمس سطر اجرا می‌شود. */
@Composable
private fun FriendRow(
    friend: FriendDto,
    subtitle: String,
    onClick: () -> Unit,
    trailing: (@Composable () -> Unit)? = null,
) {
    AppGlassListRow(
        title = friend.displayName,
        tagLine = subtitle,
        leading = {
            AppAvatar(
                avatarId = friend.avatarId,
                sizeDp = 44.dp,
                ringColor = ringColorFor(friend.avatarId),
            )
        },
        trailing = trailing,
        onClick = onClick,
    )
}


@Composable
private fun TabButton(text: String, selected: Boolean, modifier: Modifier, onClick: () -> Unit) {
    // The same onClick runs either way, so tapping the tab that is already selected still fires
    // it.
    if (selected) AppPrimaryButton(text, onClick = onClick, modifier = modifier)
    else AppSecondaryButton(text, onClick = onClick, modifier = modifier)
}

@Composable
private fun FriendsList(friends: List<FriendDto>, onOpen: (FriendDto) -> Unit, modifier: Modifier) {
    if (friends.isEmpty()) {
        EmptyState(
            title = "هنوز دوستی نداری",
            message = "با دکمه «افزودن دوست با تگ» تگ دوستت را وارد کن، یا از پروفایل بازیکن‌ها درخواست بفرست.",
            modifier = modifier,
        )
        return
    }
    LazyColumn(
        modifier = modifier.fillMaxWidth(),
        contentPadding = PaddingValues(vertical = 12.dp),
        verticalArrangement = Arrangement.spacedBy(10.dp),
    ) {
        // userId is the item key, so a duplicate userId in friends breaks the LazyColumn's
        // unique-key rule.
        items(friends, key = { it.userId }) { f ->
            FriendRow(
                friend = f,
                subtitle = f.tag,
                onClick = { onOpen(f) },
            )
        }
    }
}

@Composable
private fun RequestsList(
    requests: FriendRequestsResponse,
    onOpen: (FriendDto) -> Unit,
    onAccept: (FriendDto) -> Unit,
    onRemove: (FriendDto) -> Unit,
    modifier: Modifier,
) {
    // The empty state shows only when both lists are empty. If one list has items, only that
    // section is drawn.
    if (requests.incoming.isEmpty() && requests.outgoing.isEmpty()) {
        EmptyState(
            title = "درخواستی نیست",
            message = "درخواست‌های دوستی اینجا نشان داده می‌شوند.",
            modifier = modifier,
        )
        return
    }
    LazyColumn(
        modifier = modifier.fillMaxWidth(),
        contentPadding = PaddingValues(vertical = 12.dp),
        verticalArrangement = Arrangement.spacedBy(10.dp),
    ) {
        // The "in-" and "out-" prefixes keep keys distinct when the same user is in both lists,
        // because both lists share one LazyColumn and its keys must be unique. A userId repeated
        // within the incoming list would still collide.
        items(requests.incoming, key = { "in-${it.userId}" }) { f ->
            FriendRow(
                friend = f,
                subtitle = "درخواست دوستی برایت فرستاده",
                onClick = { onOpen(f) },
                trailing = {
                    Row(
                        horizontalArrangement = Arrangement.spacedBy(6.dp),
                    ) {
                        AppPrimaryButton("قبول", onClick = { onAccept(f) })
                        // Rejecting an incoming request goes through onRemove, the same callback
                        // that cancels an outgoing request.
                        AppSecondaryButton("رد", onClick = { onRemove(f) })
                    }
                },
            )
        }
        // Uses the "out-" prefix so these keys never clash with the incoming rows above.
        items(requests.outgoing, key = { "out-${it.userId}" }) { f ->
            FriendRow(
                friend = f,
                subtitle = "در انتظار پاسخ",
                onClick = { onOpen(f) },
                trailing = {
                    AppSecondaryButton("لغو", onClick = { onRemove(f) })
                },
            )
        }
    }
}

@Composable
private fun EmptyState(title: String, message: String, modifier: Modifier) {
    // The content centers vertically only if the caller's modifier gives the column a height.
    // Otherwise it just wraps its text.
    Column(modifier.fillMaxWidth(), verticalArrangement = Arrangement.Center, horizontalAlignment = Alignment.CenterHorizontally) {
        Text(title, style = MaterialTheme.typography.titleMedium, color = AppColors.text, fontWeight = FontWeight.Bold)
        Text(
            message,
            modifier = Modifier.fillMaxWidth().padding(start = 24.dp, top = 8.dp, end = 24.dp),
            color = AppColors.textSecondary,
            style = MaterialTheme.typography.bodySmall,
            textAlign = TextAlign.Center,
        )
    }
}
