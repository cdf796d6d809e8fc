package ir.braranix.app.features.mainshell.presentation

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import ir.braranix.app.coreui.component.AppBottomTabBar
import ir.braranix.app.coreui.component.AppGlassBottomBarLayout
import ir.braranix.app.coreui.component.AppSideTabRail
import ir.braranix.app.coreui.designsystem.scaffold.LocalScreenBottomOverlayInset
import ir.braranix.app.coreui.screen.base.BaseSimpleScreen
import ir.braranix.app.coreui.screen.base.ScreenControllers
import ir.braranix.app.features.auth.data.AuthGate
import ir.braranix.app.features.auth.data.SessionManager
import ir.braranix.app.features.auth.data.SessionState
import ir.braranix.app.features.messages.application.usecase.ApplyIncomingMessageUseCase
import ir.braranix.app.features.messages.application.usecase.BindChatOwnerUseCase
import ir.braranix.app.features.messages.application.usecase.GetConversationsUseCase
import ir.braranix.app.features.messages.application.usecase.ObserveChatEventsUseCase
import ir.braranix.app.features.push.application.RegisterPushTokenUseCase
import ir.braranix.app.features.push.domain.PushBridge
import ir.braranix.app.features.rooms.application.usecase.JoinRoomByCodeUseCase
import ir.braranix.app.platform.InviteLinks
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach
import kotlinx.coroutines.flow.onStart
import kotlinx.coroutines.launch
import org.koin.compose.koinInject

class MainShell : BaseSimpleScreen() {
    /** The invite code we already kicked the sign-in prompt for (so we don't re-trigger without consuming it). */
    private var invitePromptedFor: String? = null
    /**
     * Only a SignedIn to SignedOut transition resets navigation. Starting up already signed out
     * leaves the stack alone.
     */
    private var wasSignedIn = false

    // Remember which tab we were showing so a recreated tab state starts on it again.
    private var selectedTabOrdinal = MainTab.HOME.ordinal

    @Composable
    override fun Content(controllers: ScreenControllers) {
        val sessionState by koinInject<SessionManager>().state.collectAsState()
        val authGate = koinInject<AuthGate>()

        // Once signed in, open whatever the auth gate intercepted earlier; on sign-out after a
        // session, replaceAll makes a fresh MainShell the only screen.
        LaunchedEffect(sessionState) {
            when (sessionState) {
                is SessionState.SignedIn -> {
                    wasSignedIn = true
                    // Returns null when nothing was intercepted, so no screen is pushed.
                    authGate.consumePending()?.let { controllers.navigation.push(it) }
                }
                is SessionState.SignedOut -> if (wasSignedIn) {
                    wasSignedIn = false
                    // The new instance starts with fresh fields: no prompted invite, not signed
                    // in, Home tab.
                    controllers.navigation.replaceAll(MainShell())
                }
                SessionState.Loading -> Unit
            }
        }

        // Register this device's push token with the backend once a session is available.
        val registerPushToken = koinInject<RegisterPushTokenUseCase>()
        LaunchedEffect(sessionState) {
            // Runs again on every transition into SignedIn, such as after each sign-in.
            if (sessionState is SessionState.SignedIn) registerPushToken()
        }

        // A push notification was tapped (or the service asked to open a chat): open that
        // chat once signed in, then clear the request.
        val openConversation by PushBridge.openConversation.collectAsState()
        LaunchedEffect(openConversation, sessionState) {
            // A request that arrives while signed out stays pending until a session exists, and is
            // consumed only after the push.
            val id = openConversation ?: return@LaunchedEffect
            if (sessionState is SessionState.SignedIn) {
                controllers.navigation.push(
                    ChatScreen(
                        openArgs = ChatOpenArgs(
                            conversationId = id,
                        ),
                    ),
                )
                PushBridge.consumeConversation()
            }
        }

        // A "new friend request" push was tapped (or requested): open Friends once signed in,
        // then clear so it can fire again for the next request.
        val openFriends by PushBridge.openFriends.collectAsState()
        LaunchedEffect(openFriends, sessionState) {
            // The flag stays set while signed out, so the Friends screen opens right after
            // sign-in.
            if (openFriends && sessionState is SessionState.SignedIn) {
                controllers.navigation.push(FriendsScreen())
                PushBridge.consumeFriends()
            }
        }

        // Consume incoming chat events for the signed-in account: bind the chat owner, apply
        // each event and refresh the conversation list.
        val observeChatEvents = koinInject<ObserveChatEventsUseCase>()
        val bindChatOwner = koinInject<ir.braranix.app.features.messages.application.usecase.BindChatOwnerUseCase>()
        val applyIncomingMessage = koinInject<ApplyIncomingMessageUseCase>()
        val getConversations = koinInject<GetConversationsUseCase>()
        LaunchedEffect(sessionState) {
            // The chat owner is bound before the first event, and only for a signed-in session.
            // Events are still applied when signed out, but the list is refreshed only when signed
            // in.
            observeChatEvents()
                .onStart { if (sessionState is SessionState.SignedIn) bindChatOwner() }
                .onEach { event ->
                    applyIncomingMessage(event)
                    if (sessionState is SessionState.SignedIn) {
                        getConversations()
                    }
                }
                .launchIn(controllers.scope)
        }

        // Unread badge shown on the Messages tab, computed from the conversation list.
        val unreadCount = remember { mutableIntStateOf(0) }
        // Kept in a field as well as in composition state, so a recreated state starts on the last
        // tab instead of Home.
        var selectedTab by remember { mutableStateOf(MainTab.entries[selectedTabOrdinal]) }
        val onTabSelected: (MainTab) -> Unit = { tab ->
            selectedTab = tab
            selectedTabOrdinal = tab.ordinal
        }
        LaunchedEffect(sessionState) {
            if (sessionState is SessionState.SignedIn) {
                // The badge is the total across conversations; unread counts 2, 0 and 5 give 7. On
                // failure the previous count stays.
                getConversations().onSuccess { rows -> unreadCount.intValue = rows.sumOf { it.unreadCount } }
            }
        }
        val unread = unreadCount.intValue
        // The Messages badge is found by ordinal, so tabSpecs must list tabs in MainTab order.
        val tabs = remember(unread) {
            tabSpecs.mapIndexed { i, t ->
                if (i == MainTab.MESSAGES.ordinal) t.copy(badgeCount = unread) else t
            }
        }

        // A pending invite code (deep link / push, possibly arriving while signed out): once
        // signed in, join it and open the room. A guest with a code needs to sign in first —
        // kick off login once per code; the join runs when the session turns signed in.
        val joinRoomByCode = koinInject<JoinRoomByCodeUseCase>()
        val pendingInvite by InviteLinks.pendingCode.collectAsState()
        // This scope outlives the effect. Clearing pendingCode below restarts the effect, which
        // would cancel a join launched in the effect's own scope.
        val joinScope = rememberCoroutineScope()
        LaunchedEffect(pendingInvite, sessionState) {
            val code = pendingInvite ?: return@LaunchedEffect
            when (sessionState) {
                is SessionState.SignedOut -> if (invitePromptedFor != code) {
                    invitePromptedFor = code
                    controllers.navigation.push(authGate.loginScreen())
                }
                is SessionState.SignedIn -> {
                    // Cleared before the join starts, so the restart this causes (and any later
                    // session change) sees no code and cannot join the same room twice.
                    InviteLinks.pendingCode.value = null
                    joinScope.launch {
                        joinRoomByCode(code).onSuccess { room ->
                            controllers.navigation.push(
                                RoomDetailScreen(roomId = room.id, roomTitle = room.title),
                            )
                        }
                    }
                }
                else -> Unit
            }
        }

        // Opens the login screen.
        val onLogin: () -> Unit = {
            controllers.navigation.push(authGate.loginScreen())
        }
        BoxWithConstraints(Modifier.fillMaxSize()) {
            // At 840dp and wider the side rail replaces the bottom bar.
            val wide = maxWidth >= 840.dp
            val selected = selectedTab.ordinal
            // The rail and bar report positions, which map straight to MainTab.entries, so they
            // rely on the same ordering.
            val onTab: (Int) -> Unit = { onTabSelected(MainTab.entries[it]) }

            if (wide) {
                Row(Modifier.fillMaxSize()) {
                    AppSideTabRail(
                        items = tabs,
                        selectedIndex = selected,
                        onSelect = onTab,
                        modifier = Modifier.padding(12.dp),
                    )
                    Box(Modifier.fillMaxSize()) {
                        TabContent(
                            tab = selectedTab,
                            isSignedIn = sessionState is SessionState.SignedIn,
                            onLogin = onLogin,
                            onTabSelected = onTabSelected,
                        )
                    }
                }
            } else {
                AppGlassBottomBarLayout(
                    bottomBar = { glassModifier ->
                        AppBottomTabBar(
                            items = tabs,
                            selectedIndex = selected,
                            onSelect = onTab,
                            modifier = glassModifier.fillMaxWidth(),
                        )
                    },
                    modifier = Modifier.fillMaxSize(),
                ) {
                    // Only this branch overlays content with a bar; the rail layout provides no
                    // value, so the local keeps its default there.
                    CompositionLocalProvider(LocalScreenBottomOverlayInset provides 88.dp) {
                        TabContent(
                            tab = selectedTab,
                            isSignedIn = sessionState is SessionState.SignedIn,
                            onLogin = onLogin,
                            onTabSelected = onTabSelected,
                        )
                    }
                }
            }
        }
    }
}
