package ir.braranix.app.features.players.presentation.screen.playerProfile

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Lock
import androidx.compose.material.icons.filled.MoreVert
import androidx.compose.material.icons.filled.Warning
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.Icon
import androidx.compose.material3.Snackbar
import androidx.compose.material3.SnackbarHost
import androidx.compose.material3.SnackbarHostState
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalClipboardManager
import androidx.compose.ui.text.AnnotatedString
import androidx.compose.ui.unit.dp

import ir.braranix.app.coreui.component.AppErrorView
import ir.braranix.app.coreui.component.AppIconPillButton
import ir.braranix.app.coreui.screen.base.BaseSimpleScreen
import ir.braranix.app.coreui.screen.base.ScreenControllers
import ir.braranix.app.coreui.theme.AppColors
import ir.braranix.app.features.friends.application.GetFriendshipStatusUseCase
import ir.braranix.app.features.friends.application.ManageFriendshipUseCase
import ir.braranix.app.features.messages.presentation.screen.privateChat.PrivateChatScreen
import ir.braranix.app.features.profile.application.usecase.GetMeUseCase
import ir.braranix.app.features.profile.application.usecase.GetPlayerProfileUseCase
import ir.braranix.app.features.safety.application.BlockUserUseCase
import ir.braranix.app.features.safety.application.GetBlockedUsersUseCase
import ir.braranix.app.features.safety.application.ReportUserUseCase
import ir.braranix.app.features.safety.presentation.ReportDialog
import ir.braranix.app.features.subscription.application.SubscriptionManager
import ir.braranix.app.shared.friends.FriendshipStatus
import ir.braranix.app.shared.users.HeadToHeadResponse
import ir.braranix.app.shared.users.PublicProfileResponse

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.width
import androidx.compose.material.icons.filled.ContentCopy
import androidx.compose.material.icons.filled.PersonAdd
import androidx.compose.material.icons.filled.PersonRemove
import androidx.compose.material.icons.filled.Schedule
import androidx.compose.material3.MaterialTheme
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import ir.braranix.app.coreui.component.AppAvatar
import ir.braranix.app.coreui.component.AppGlassSurface
import ir.braranix.app.coreui.component.AppPrimaryButton
import ir.braranix.app.coreui.component.ringColorFor
import ir.braranix.app.coreui.generated.resources.Res
import ir.braranix.app.coreui.generated.resources.fi_rr_arrow_right

import kotlinx.coroutines.launch

import org.koin.compose.koinInject

/**
 * Shows the public profile of the player identified by playerId, with block, report, friendship
 * and messaging actions when it is another player.
 */
class PlayerProfileScreen(
    val playerId: String,
) : BaseSimpleScreen() {

    @Composable
    override fun Content(controllers: ScreenControllers) {
        val getPlayerProfile = koinInject<GetPlayerProfileUseCase>()
        val subscriptionManager = koinInject<SubscriptionManager>()

        // Keyed on playerId, so opening a different player starts again from an empty profile and
        // no error.
        val profile = remember(playerId) { mutableStateOf<PublicProfileResponse?>(null) }
        val error = remember(playerId) { mutableStateOf<String?>(null) }
        // Only used as a key of the load effect. Incrementing it reruns the profile load without
        // changing playerId.
        val retryCount = remember { mutableStateOf(0) }

        // Restarts whenever playerId or retryCount changes, and the running load is cancelled
        // first.
        LaunchedEffect(playerId, retryCount.value) {
            loadPlayerProfile(getPlayerProfile, this@PlayerProfileScreen, error, profile)
        }

        val getMe = koinInject<GetMeUseCase>()
        // Stays null until loadMyId finishes, so isMe is false until then.
        val myId = remember { mutableStateOf<String?>(null) }

        LaunchedEffect(Unit) { loadMyId(getMe, myId) }

        // A null myId never matches, so the screen treats the player as someone else until the
        // current user's id is known.
        val isMe = myId.value != null && myId.value == playerId
        val menuExpanded = remember { mutableStateOf(false) }
        val clipboardManager = LocalClipboardManager.current
        val snackbarHostState = remember { SnackbarHostState() }
        val scope = rememberCoroutineScope()
        // Not keyed on playerId. The effect keyed on playerId below reloads it for each player.
        val isBlocked = remember { mutableStateOf(false) }
        val showReportDialog = remember { mutableStateOf(false) }

        val getBlockedUsers = koinInject<GetBlockedUsersUseCase>()
        val blockUser = koinInject<BlockUserUseCase>()
        val reportUser = koinInject<ReportUserUseCase>()

        LaunchedEffect(playerId) {
            checkBlocked(getBlockedUsers, this@PlayerProfileScreen, isBlocked)
        }

        val headToHead = remember(playerId) { mutableStateOf<HeadToHeadResponse?>(null) }

        // Head-to-head stats are only fetched for other players
        LaunchedEffect(playerId, isMe) {
            // isMe is a key, so this runs again when myId arrives and isMe changes.
            loadHeadToHead(isMe, getPlayerProfile, this@PlayerProfileScreen, headToHead)
        }

        val getFriendshipStatus = koinInject<GetFriendshipStatusUseCase>()
        val manageFriendship = koinInject<ManageFriendshipUseCase>()
        // Starts at NONE for each player until the status load finishes.
        val friendshipStatus = remember(playerId) { mutableStateOf(FriendshipStatus.NONE) }

        LaunchedEffect(playerId) {
            loadFriendship(getFriendshipStatus, this@PlayerProfileScreen, friendshipStatus)
        }

        Box(Modifier.fillMaxSize()) {
            Column(
                Modifier
                    .fillMaxSize()
                    .padding(16.dp),
                verticalArrangement = Arrangement.spacedBy(16.dp),
                horizontalAlignment = Alignment.Start
            ) {
                // The title depends on whether the profile is the current user's own.
                val menuTitle =
                    if (isMe) "\u067e\u0631\u0648\u0641\u0627\u06cc\u0644 \u0645\u0646"
                    else "\u067e\u0631\u0648\u0641\u0627\u06cc\u0644 \u0628\u0627\u0632\u06cc\u06a9\u0646"
                ProfileHeader(
                    title = menuTitle,
                    onBackClick = { controllers.navigation.pop() },
                ) {
                    // Block and report are offered only for another player, and only after that
                    // profile has loaded.
                    if (profile.value != null && !isMe) {
                        Box {
                            AppIconPillButton(
                                Icons.Default.MoreVert,
                                onClick = { menuExpanded.value = true },
                            )
                            DropdownMenu(
                                expanded = menuExpanded.value,
                                onDismissRequest = { menuExpanded.value = false },
                            ) {
                                DropdownMenuItem(
                                    text = {
                                        Text(
                                            if (isBlocked.value) "\u0631\u0641\u0639 \u0645\u0633\u062f\u0648\u062f\u06cc\u062a"
                                            else "\u0645\u0633\u062f\u0648\u062f \u06a9\u0631\u062f\u0646",
                                            color = AppColors.error,
                                        )
                                    },
                                    onClick = {
                                        menuExpanded.value = false
                                        scope.launch {
                                            toggleBlock(
                                                blockUser,
                                                this@PlayerProfileScreen,
                                                snackbarHostState,
                                                isBlocked,
                                                friendshipStatus
                                            )
                                        }
                                    },
                                    leadingIcon = {
                                        Icon(Icons.Default.Lock, contentDescription = null, tint = AppColors.error)
                                    },
                                )
                                DropdownMenuItem(
                                    text = { Text("\u06af\u0632\u0627\u0631\u0634") },
                                    onClick = {
                                        menuExpanded.value = false
                                        showReportDialog.value = true
                                    },
                                    leadingIcon = {
                                        Icon(Icons.Default.Warning, contentDescription = null)
                                    },
                                )
                            }
                        }
                    }
                }

                // A loaded profile wins over an error, and an error wins over the spinner. If the
                // profile is null and there is no error, the load is still in progress.
                profile.value?.let { p ->
                    ProfileIdentityCard(
                        avatarId = p.avatarId,
                        name = p.displayName,
                        code = p.tag,
                        isSelf = isMe,
                        onCopyCodeClick = {
                            clipboardManager.setText(AnnotatedString(p.tag))
                            scope.launch { showCopiedMessage(snackbarHostState) }
                        },
                        onPrivateMessageClick = {
                            controllers.navigation.push(
                                PrivateChatScreen(
                                    peerUserId = playerId,
                                    peerName = p.displayName,
                                    peerAvatarId = p.avatarId,
                                )
                            )
                        },
                    )
                } ?: run {
                    if (error.value != null) {
                        // The elvis only satisfies the non-null parameter, because the state is
                        // read again after the check. Retry bumps retryCount, which restarts the
                        // load effect.
                        AppErrorView(
                            error.value ?: "",
                            { retryCount.value++ },
                            modifier = Modifier.weight(1f)
                        )
                    } else {
                        // weight(1f) fills the rest of the column height, so the spinner is
                        // centred in the free space.
                        Box(Modifier.weight(1f).fillMaxWidth(), contentAlignment = Alignment.Center) {
                            CircularProgressIndicator(color = AppColors.accent)
                        }
                    }
                }

                // Hidden for the own profile and until the profile is loaded, even if head-to-head
                // data is present.
                headToHead.value?.takeIf { profile.value != null && !isMe }
                    ?.let { HeadToHeadCard(it) }

                // Captured during composition, so the click acts on the status the row was drawn
                // with, not one that changes later.
                val status = friendshipStatus.value
                // Needs myId, so friendship actions never show while the screen cannot yet tell
                // whether this is the user's own profile. They are also hidden while the player is
                // blocked.
                if (profile.value != null && !isBlocked.value && !isMe && myId.value != null) {
                    FriendshipRow(status) {
                        scope.launch {
                            runFriendshipAction(
                                status,
                                subscriptionManager,
                                manageFriendship,
                                this@PlayerProfileScreen,
                                snackbarHostState,
                                friendshipStatus
                            )
                        }
                    }
                }
            }

            // Drawn in the Box rather than the Column, so it overlays the content.
            if (showReportDialog.value) {
                ReportDialog(
                    peerName = profile.value?.displayName ?: "",
                    onSubmit = { reason, details ->
                        showReportDialog.value = false
                        scope.launch {
                            reportUserAction(
                                snackbarHostState,
                                reportUser,
                                this@PlayerProfileScreen,
                                reason,
                                details
                            )
                        }
                    },
                    onDismiss = { showReportDialog.value = false }
                )
            }
            // Declared last in the Box, so snackbars draw above the content and the dialog, pinned
            // to the bottom.
            SnackbarHost(
                hostState = snackbarHostState,
                modifier = Modifier
                    .align(Alignment.BottomCenter)
                    .padding(16.dp),
                snackbar = { data -> Snackbar(data) }
            )
        }
    }

}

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
                    size = 28.dp,
                    filled = false,
                    tint = AppColors.textSecondary,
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
