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
import ir.braranix.app.coreui.component.AppTabSpec
import ir.braranix.app.coreui.designsystem.scaffold.LocalScreenBottomOverlayInset
import ir.braranix.app.coreui.generated.resources.Res
import ir.braranix.app.coreui.generated.resources.fi_rr_comment
import ir.braranix.app.coreui.generated.resources.fi_rr_home
import ir.braranix.app.coreui.generated.resources.fi_rr_settings
import ir.braranix.app.coreui.generated.resources.fi_rr_user
import ir.braranix.app.coreui.screen.base.BaseSimpleScreen
import ir.braranix.app.coreui.screen.base.ScreenControllers
import ir.braranix.app.features.auth.data.AuthGate
import ir.braranix.app.features.auth.data.SessionManager
import ir.braranix.app.features.auth.data.SessionState
import ir.braranix.app.features.auth.presentation.component.LoginRequiredView
import ir.braranix.app.features.home.presentation.screen.home.HomeScreen
import ir.braranix.app.features.messages.application.usecase.ApplyIncomingMessageUseCase
import ir.braranix.app.features.messages.application.usecase.BindChatOwnerUseCase
import ir.braranix.app.features.messages.application.usecase.GetConversationsUseCase
import ir.braranix.app.features.messages.application.usecase.ObserveChatEventsUseCase
import ir.braranix.app.features.messages.domain.ChatSocketEvent
import ir.braranix.app.features.messages.presentation.screen.messagesList.MessagesListScreen
import ir.braranix.app.features.messages.presentation.screen.privateChat.JoinByCodeHandler
import ir.braranix.app.features.profile.presentation.screen.profile.ProfileScreen
import ir.braranix.app.features.push.application.RegisterPushTokenUseCase
import ir.braranix.app.features.push.domain.PushBridge
import ir.braranix.app.features.rooms.application.usecase.JoinRoomByCodeUseCase
import ir.braranix.app.features.settings.presentation.screen.settings.SettingsScreen
import ir.braranix.app.platform.InviteLinks
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach
import kotlinx.coroutines.flow.onStart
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
        val sessionStateHolder = koinInject<SessionManager>().state.collectAsState()
        val sessionState by sessionStateHolder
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
            if (sessionState is SessionState.SignedIn) RegisterPushTokenWhenSignedIn(registerPushToken, sessionStateHolder)()
        }

        // A push notification was tapped (or the service asked to open a chat): open that
        // chat once signed in, then clear the request.
        val openConversation = PushBridge.openConversation.collectAsState()
        LaunchedEffect(openConversation.value, sessionState) {
            // A request that arrives while signed out stays pending until a session exists.
            OpenPendingConversation(controllers, openConversation, sessionStateHolder)()
        }

        // A "new friend request" push was tapped (or requested): open Friends once signed in,
        // then clear so it can fire again for the next request.
        val openFriends = PushBridge.openFriends.collectAsState()
        LaunchedEffect(openFriends.value, sessionState) {
            // The flag stays set while signed out, so the Friends screen opens right after
            // sign-in.
            OpenFriendsScreen(controllers, openFriends, sessionStateHolder)()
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
            observeChatEvents.execute()
                .onStart { if (sessionState is SessionState.SignedIn) bindChatOwner.execute() }
                .onEach { event ->
                    if (event is ChatSocketEvent.MessageReceived) applyIncomingMessage.execute(event.message)
                    if (sessionState is SessionState.SignedIn) {
                        RefreshConversationsA(getConversations)()
                    }
                }
                .launchIn(this)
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
                getConversations.observe().collect { rows -> unreadCount.intValue = rows.sumOf { it.unreadCount } }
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
                    JoinByCodeHandler(joinScope, joinRoomByCode, controllers)(code)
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
                        tabs = tabs,
                        selectedIndex = selected,
                        onSelect = onTab,
                        modifier = Modifier.padding(12.dp),
                    )
                    Box(Modifier.fillMaxSize()) {
                        TabContent(
                            tab = selectedTab,
                            isSignedIn = sessionState is SessionState.SignedIn,
                            onLoginClick = onLogin,
                            onNavigateToTab = onTabSelected,
                        )
                    }
                }
            } else {
                AppGlassBottomBarLayout(
                    bar = { glassModifier ->
                        AppBottomTabBar(
                            tabs = tabs,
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
                            onLoginClick = onLogin,
                            onNavigateToTab = onTabSelected,
                        )
                    }
                }
            }
        }
    }
}

/**
 * Not referenced by anything in this file.
 */
private const val TABLET_WIDTH_DP = 840

/**
 * Four entries, one for each of the four MainTab values; keep the counts equal when adding a tab.
 */
private val tabSpecs: List<AppTabSpec> = listOf(
    AppTabSpec("خانه", Res.drawable.fi_rr_home),
    AppTabSpec("پیام‌ها", Res.drawable.fi_rr_comment),
    AppTabSpec("حساب کاربری", Res.drawable.fi_rr_user),
    AppTabSpec("تنظیمات", Res.drawable.fi_rr_settings),
)

@Composable
private fun TabContent(
    tab: MainTab,
    isSignedIn: Boolean,
    onLoginClick: () -> Unit,
    onNavigateToTab: (MainTab) -> Unit,
) {
    when (tab) {
        // Opening the profile switches to the ACCOUNT tab, which shows the login prompt for
        // signed-out users.
        MainTab.HOME -> HomeScreen(
            onAccountChipClick = { onNavigateToTab(MainTab.ACCOUNT) },
        ).Content()
        // MESSAGES and ACCOUNT are gated on sign-in, while HOME and SETTINGS always render their
        // screens.
        MainTab.MESSAGES -> if (isSignedIn) {
            MessagesListScreen().Content()
        } else {
            // Signed-out users see a prompt whose login button calls the shared onLoginClick.
            LoginRequiredView(
                title = "برای پیام دادن وارد شو",
                message = "با ورود به حسابت می‌تونی با دوستات چت کنی و دعوت‌نامه بفرستی.",
                onLoginClick = onLoginClick,
            )
        }
        MainTab.ACCOUNT -> if (isSignedIn) {
            ProfileScreen(
                onBack = { onNavigateToTab(MainTab.HOME) },
            ).Content()
        } else {
            LoginRequiredView(
                title = "هنوز وارد نشدی",
                message = "برای داشتن پروفایل، آمار و دوستان، وارد شو یا ثبت‌نام کن.",
                onLoginClick = onLoginClick,
            )
        }
        MainTab.SETTINGS -> SettingsScreen(
            onEditProfile = { onNavigateToTab(MainTab.ACCOUNT) },
        ).Content()
    }
}

/**
 * The exhaustive when in TabContent needs a branch for every value added here.
 */
private enum class MainTab {
    HOME,
    MESSAGES,
    ACCOUNT,
    SETTINGS,
}
