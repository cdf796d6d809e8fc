/*
 * Shows the user's conversations with a search box and a button for starting a new private chat.
 * Screen state comes from MessagesListScreenViewModel through BaseScreen, and user actions go back
 * as MessagesListContract events through onEventSent, with Refresh sent on resume and on retry.
 * Two flags are kept locally in composition rather than in the contract state: FAB visibility,
 * which a nested-scroll listener drives, and whether the friend picker is open. Picking a friend
 * pushes PrivateChatScreen, and the picker's profile action pushes PlayerProfileScreen.
 */
package ir.braranix.app.features.messages.presentation.screen.messagesList

import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.animation.scaleIn
import androidx.compose.animation.scaleOut
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.Send
import androidx.compose.material.icons.rounded.Search
import androidx.compose.material3.CircularProgressIndicator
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
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.input.nestedscroll.NestedScrollConnection
import androidx.compose.ui.input.nestedscroll.NestedScrollSource
import androidx.compose.ui.input.nestedscroll.nestedScroll
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp

import cafe.adriel.voyager.koin.koinScreenModel

import ir.braranix.app.coreui.component.AppErrorView
import ir.braranix.app.coreui.component.AppTextField
import ir.braranix.app.coreui.component.fab.AppFloatingActionButton
import ir.braranix.app.coreui.designsystem.scaffold.LocalScreenBottomOverlayInset
import ir.braranix.app.coreui.screen.base.BaseScreen
import ir.braranix.app.coreui.screen.base.ScreenControllers
import ir.braranix.app.coreui.theme.AppColors
import ir.braranix.app.features.messages.presentation.screen.privateChat.PrivateChatScreen
import ir.braranix.app.features.players.presentation.screen.playerProfile.PlayerProfileScreen

import org.koin.core.component.KoinComponent
import org.koin.core.component.inject

/**
 * Binds BaseScreen to the messages-list contract and view model; KoinComponent is what lets the
 * handler below be resolved with by inject().
 */
class MessagesListScreen :
    BaseScreen<
        MessagesListContract.State,
        MessagesListContract.Event,
        MessagesListContract.Effect,
        MessagesListScreenViewModel,
    >(),
    KoinComponent {
    /**
     * Kept false because Content draws its own spinner below the title while state.isFirstLoad is
     * true.
     */
    override val showFullScreenLoading: Boolean = false

    /**
     * Resolved lazily from Koin on first access, not when the screen object is constructed.
     */
    override val handler: MessagesListScreenHandler by inject()

    /**
     * koinScreenModel scopes the view model to this Voyager screen, so the same instance is reused
     * across recompositions while the screen stays on the navigator stack.
     */
    @Composable
    override fun viewModel() = koinScreenModel<MessagesListScreenViewModel>()

    /**
     * Reloads on every resume, so conversations changed on another screen, such as a chat just
     * left, appear when the user comes back.
     */
    override fun onResumeShow() {
        onEventSent(MessagesListContract.Event.Refresh)
    }

    @Composable
    override fun Content(
        state: MessagesListContract.State,
        controllers: ScreenControllers,
    ) {
        // Uses remember, not rememberSaveable, so the FAB becomes visible again if the composition
        // is recreated.
        var fabVisible by remember { mutableStateOf(true) }
        var showFriendPicker by remember { mutableStateOf(false) }
        // Hides the FAB while scrolling down and shows it again when scrolling up.
        val scrollConnection =
            remember {
                // The connection is remembered so nestedScroll keeps one stable instance instead
                // of getting a new object on each recomposition.
                object : NestedScrollConnection {
                    override fun onPreScroll(
                        available: Offset,
                        source: NestedScrollSource,
                    ): Offset {
                        // Deltas between -2 and 2 leave visibility unchanged, which keeps small
                        // jitters from flickering the button; for example, y = -5 hides it, y = 6
                        // shows it, and y = 1.5 does nothing.
                        when {
                            available.y < -2f -> fabVisible = false
                            available.y > 2f -> fabVisible = true
                        }
                        // Consumes nothing, so the list still receives the full scroll delta and
                        // this listener only observes it.
                        return Offset.Zero
                    }
                }
            }
        // The Box layers the FAB over the column, and nestedScroll on it receives pre-scroll
        // deltas from the LazyColumn inside.
        Box(
            modifier =
                Modifier
                    .fillMaxSize()
                    .nestedScroll(scrollConnection),
            contentAlignment = Alignment.TopStart,
        ) {
            Column(
                modifier =
                    Modifier
                        .fillMaxSize()
                        .padding(16.dp),
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.Start,
            ) {
                Text(
                    "پیام‌ها",
                    color = AppColors.text,
                    style = MaterialTheme.typography.headlineSmall,
                    fontWeight = FontWeight.Bold,
                    modifier = Modifier.padding(bottom = 12.dp),
                )
                // Branches are checked in order: the first-load spinner wins even when an error is
                // set, and the error view appears only when no conversations exist, so a failed
                // refresh over a loaded list keeps showing the list.
                if (state.isFirstLoad) {
                    Box(Modifier.weight(1f).fillMaxWidth(), contentAlignment = Alignment.Center) {
                        CircularProgressIndicator(color = AppColors.accent)
                    }
                } else if (state.loadErrorMessage != null && state.conversations.isEmpty()) {
                    // Loading failed with nothing to show: offer a retry instead of
                    // the empty state.
                    AppErrorView(
                        message = state.loadErrorMessage,
                        onRetry = { onEventSent(MessagesListContract.Event.Refresh) },
                        modifier = Modifier.weight(1f),
                    )
                } else if (state.conversations.isEmpty()) {
                    // Reached after a successful load with no conversations; the search field is
                    // hidden because there is nothing to search.
                    MessagesEmptyState(Modifier.weight(1f).fillMaxWidth())
                } else {
                    // The field is controlled by state.query, so typed text only appears once
                    // QueryChanged comes back through state; state.filtered holds the resulting
                    // matches.
                    AppTextField(
                        value = state.query,
                        onValueChange = { onEventSent(MessagesListContract.Event.QueryChanged(it)) },
                        placeholder = "جستجو با نام، تگ یا پیام",
                        modifier = Modifier.fillMaxWidth().padding(bottom = 12.dp),
                        leadingIcon = {
                            Icon(
                                Icons.Rounded.Search,
                                contentDescription = null,
                                tint = AppColors.textSecondary,
                            )
                        },
                    )
                    // Separates "no match for this query" from "no conversations at all", which is
                    // handled above.
                    if (state.filtered.isEmpty()) {
                        Box(Modifier.weight(1f).fillMaxWidth(), contentAlignment = Alignment.Center) {
                            Text(
                                "گفتگویی پیدا نشد",
                                color = AppColors.textSecondary,
                                style = MaterialTheme.typography.bodyMedium,
                            )
                        }
                    } else {
                        LazyColumn(
                            modifier = Modifier.weight(1f).fillMaxWidth(),
                            // Leaves room for the bottom overlay so the last rows
                            // aren't hidden behind it.
                            contentPadding = PaddingValues(bottom = 12.dp + LocalScreenBottomOverlayInset.current),
                            verticalArrangement = Arrangement.spacedBy(10.dp),
                        ) {
                            // Keys by id keep row identity stable as the filter changes; ids must
                            // be unique, since LazyColumn rejects duplicate keys at runtime.
                            items(state.filtered, key = { it.id }) { conversation ->
                                ConversationRow(
                                    dto = conversation,
                                    onClick = { onEventSent(MessagesListContract.Event.ConversationClicked(conversation)) },
                                )
                            }
                        }
                    }
                }
            }

            // Placed at BottomStart and raised by the same overlay inset as the list padding, so
            // it sits above the bottom overlay.
            AnimatedVisibility(
                visible = fabVisible,
                modifier =
                    Modifier
                        .align(Alignment.BottomStart)
                        .padding(start = 16.dp, bottom = 16.dp + LocalScreenBottomOverlayInset.current),
                enter = fadeIn() + scaleIn(),
                exit = fadeOut() + scaleOut(),
            ) {
                // The button only opens the friend picker; navigation happens when a friend is
                // chosen.
                AppFloatingActionButton(
                    content = {
                        Icon(
                            Icons.AutoMirrored.Filled.Send,
                            contentDescription = "پیام جدید",
                            tint = Color.White,
                            modifier = Modifier.size(24.dp),
                        )
                    },
                    onClick = { showFriendPicker = true },
                )
            }

            // Friend picker for starting a new chat: picking a friend opens a
            // private chat, the profile action opens their profile.
            if (showFriendPicker) {
                // Each callback clears showFriendPicker before pushing a screen, so the sheet is
                // already closed when the user navigates back here.
                FriendPickerSheet(
                    onDismiss = { showFriendPicker = false },
                    onPick = { f ->
                        showFriendPicker = false
                        controllers.navigation.push(
                            PrivateChatScreen(
                                peerTag = f.tag,
                                peerUserId = f.userId,
                                peerName = f.displayName,
                                peerAvatarId = f.avatarId,
                            ),
                        )
                    },
                    onOpenProfile = { id ->
                        showFriendPicker = false
                        controllers.navigation.push(PlayerProfileScreen(id))
                    },
                )
            }
        }
    }
}
