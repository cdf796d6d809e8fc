package ir.braranix.app.features.friends.presentation.screen.friends

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp

import ir.braranix.app.core.network.ApiResult
import ir.braranix.app.coreui.component.AppErrorView
import ir.braranix.app.coreui.component.AppIconPillButton
import ir.braranix.app.coreui.component.AppPrimaryButton
import ir.braranix.app.coreui.generated.resources.Res
import ir.braranix.app.coreui.generated.resources.fi_rr_arrow_right
import ir.braranix.app.coreui.screen.base.BaseSimpleScreen
import ir.braranix.app.coreui.screen.base.ScreenControllers
import ir.braranix.app.coreui.theme.AppColors
import ir.braranix.app.features.friends.application.GetFriendsUseCase
import ir.braranix.app.features.friends.application.ManageFriendshipUseCase
import ir.braranix.app.features.messages.application.usecase.ObserveChatEventsUseCase
import ir.braranix.app.features.messages.domain.ChatSocketEvent
import ir.braranix.app.features.messages.presentation.toPersianDigits
import ir.braranix.app.features.players.presentation.screen.playerProfile.PlayerProfileScreen
import ir.braranix.app.features.safety.application.failureMessage
import ir.braranix.app.shared.friends.FriendDto
import ir.braranix.app.shared.friends.FriendRequestsResponse

import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import ir.braranix.app.coreui.component.AppAvatar
import ir.braranix.app.coreui.component.AppGlassListRow
import ir.braranix.app.coreui.component.AppSecondaryButton
import ir.braranix.app.coreui.component.ringColorFor

import kotlinx.coroutines.launch

import org.koin.compose.koinInject

// Friends hub: my friends + incoming requests.
class FriendsScreen : BaseSimpleScreen() {
    @Composable
    override fun Content(controllers: ScreenControllers) {
        val getFriends = koinInject<GetFriendsUseCase>()
        val manage = koinInject<ManageFriendshipUseCase>()
        val scope = rememberCoroutineScope()
        var tab by remember { mutableStateOf(FriendsTab.FRIENDS) }
        var friends by remember { mutableStateOf<List<FriendDto>?>(null) }
        var requests by remember { mutableStateOf<FriendRequestsResponse?>(null) }
        var error by remember { mutableStateOf<String?>(null) }
        // Each increment restarts the fetch effect and cancels any fetch still in flight.
        var reloadKey by remember { mutableStateOf(0) }
        var showAddByTag by remember { mutableStateOf(false) }

        if (showAddByTag) {
            // The sheet is closed before the profile is pushed, and changes made in the sheet
            // trigger a refetch.
            AddFriendByTagSheet(
                onDismiss = { showAddByTag = false },
                onOpenProfile = {
                    showAddByTag = false
                    controllers.navigation.push(PlayerProfileScreen(it))
                },
                onChanged = { reloadKey++ },
            )
        }

        // Both lists are fetched first, then applied; a friends error takes precedence.
        LaunchedEffect(reloadKey) {
            // Previous lists are kept, so a reload refreshes in place without showing the spinner
            // again.
            error = null
            // The two requests run one after the other, and nothing is applied until both return.
            val friendsResult = getFriends.friends()
            val requestsResult = getFriends.requests()
            when (friendsResult) {
                is ApiResult.Success -> friends = friendsResult.data
                else -> error = friendsResult.failureMessage()
            }
            // A requests failure is recorded only when the friends call succeeded, so the friends
            // message is the one shown.
            when (requestsResult) {
                is ApiResult.Success -> requests = requestsResult.data
                else -> if (error == null) error = requestsResult.failureMessage()
            }
        }
        val observeChatEvents = koinInject<ObserveChatEventsUseCase>()
        // Keyed on Unit, so it collects for as long as the screen stays composed. Friend-related
        // socket events trigger a full refetch.
        LaunchedEffect(Unit) {
            observeChatEvents.execute().collect { event ->
                when (event) { is ChatSocketEvent.FriendRequestReceived,
                               is ChatSocketEvent.FriendAccepted -> reloadKey++
                    else -> Unit } } }

        // The reload runs after both success and failure. A failure message set here is cleared
        // when the fetch effect restarts.
        fun act(block: suspend () -> ApiResult<*>) = scope.launch {
            val r = block(); if (r !is ApiResult.Success) error = r.failureMessage()
            reloadKey++
        }

        // This is 0 until requests load, so the label shows no count then.
        val pending = requests?.incoming?.size ?: 0
        Column(Modifier.fillMaxSize().padding(16.dp), verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start) {
            Row(Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.SpaceBetween,
                verticalAlignment = Alignment.CenterVertically) {
                AppIconPillButton(icon = Res.drawable.fi_rr_arrow_right, onClick = { controllers.navigation.pop() })
                Text(text = "دوستان", style = MaterialTheme.typography.titleMedium, color = AppColors.text,
                    fontWeight = FontWeight.Bold, textAlign = TextAlign.Center, modifier = Modifier.weight(1f))
                // This balances the back button so the weighted title stays centred in the row.
                Spacer(Modifier.width(40.dp))
            }
            // Opens the add-friend-by-tag sheet.
            AppPrimaryButton(
                text = "افزودن دوست با تگ",
                onClick = { showAddByTag = true },
                modifier = Modifier.fillMaxWidth().padding(top = 12.dp))
            // Tab pair; the pending request count is shown in the requests tab label.
            Row(Modifier.fillMaxWidth().padding(top = 12.dp),
                horizontalArrangement = Arrangement.spacedBy(8.dp), verticalAlignment = Alignment.Top) {
                TabButton("دوستان", tab == FriendsTab.FRIENDS, Modifier.weight(1f)) { tab = FriendsTab.FRIENDS }
                TabButton(
                    if (pending > 0) "درخواست\u200cها ($pending)".toPersianDigits() else "درخواست\u200cها",
                    tab == FriendsTab.REQUESTS, Modifier.weight(1f)) { tab = FriendsTab.REQUESTS }
            }
            Spacer(Modifier.padding(top = 8.dp))

            // Local copies allow smart casts to non-null in the branches below.
            val f = friends; val r = requests
            when {
                // The error view replaces the content only while either list has not loaded. After
                // both lists have loaded, they stay on screen when a later fetch fails.
                (f == null || r == null) && error != null -> AppErrorView(error ?: "", { reloadKey++ }, Modifier.weight(1f))
                f == null || r == null -> Box(Modifier.weight(1f).fillMaxWidth(),
                    contentAlignment = Alignment.Center) { CircularProgressIndicator(color = AppColors.accent) }
                else -> when (tab) {
                    FriendsTab.FRIENDS -> FriendsList(f, onOpen = {
                        controllers.navigation.push(PlayerProfileScreen(it.userId))
                    }, modifier = Modifier.weight(1f))
                    FriendsTab.REQUESTS -> RequestsList(r,
                        onOpen = { controllers.navigation.push(PlayerProfileScreen(it.userId)) },
                        onAccept = { act { manage.accept(it.userId) } },
                        onRemove = { act { manage.remove(it.userId) } },
                        modifier = Modifier.weight(1f))
                }
            }
        }
    }
}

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
        subtitle = subtitle,
        leading = {
            AppAvatar(
                avatarId = friend.avatarId,
                size = 44.dp,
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
