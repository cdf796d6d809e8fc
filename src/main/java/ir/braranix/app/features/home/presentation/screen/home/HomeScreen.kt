package ir.braranix.app.features.home.presentation.screen.home

import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.ExtendedFloatingActionButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.input.nestedscroll.NestedScrollConnection
import androidx.compose.ui.input.nestedscroll.NestedScrollSource
import androidx.compose.ui.input.nestedscroll.nestedScroll
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import cafe.adriel.voyager.koin.koinScreenModel
import ir.braranix.app.coreui.app.window.AppLayoutType
import ir.braranix.app.coreui.app.window.LocalAppWindowState
import ir.braranix.app.coreui.component.AppUpdateDialog
import ir.braranix.app.coreui.designsystem.scaffold.LocalScreenBottomOverlayInset
import ir.braranix.app.coreui.screen.base.BaseScreen
import ir.braranix.app.coreui.screen.base.ScreenControllers
import ir.braranix.app.coreui.theme.AppColors
import ir.braranix.app.platform.AppInfo
import ir.braranix.app.platform.Platform
import org.koin.core.component.KoinComponent
import org.koin.core.component.inject

class HomeScreen(
    private val onAccountChipClick: () -> Unit
) : BaseScreen<HomeContract.State, HomeContract.Event, HomeContract.Effect, HomeScreenViewModel>(), KoinComponent {

    override val showFullScreenLoading = false

    @delegate:Transient
    override val handler: HomeScreenHandler by inject()

    /**
     * Sends a profile refresh each time the screen resumes.
     */
    override fun onResumeShow() = onEventSent(HomeContract.Event.RefreshProfile)

    @Composable
    override fun viewModel(): HomeScreenViewModel = koinScreenModel()

    @Composable
    override fun Content(state: HomeContract.State, controllers: ScreenControllers) {
        val windowState = LocalAppWindowState.current

        var fabVisible by remember { mutableStateOf(true) }
        // Remembered so the same connection survives recomposition; it writes straight into the
        // fabVisible state above.
        val fabScrollConnection = remember {
            object : NestedScrollConnection {
                override fun onPreScroll(available: Offset, source: NestedScrollSource): Offset {
                    // Only deltas beyond 4px flip the flag, so small jitter in either direction
                    // leaves the FAB as it is. Negative y is a scroll toward the end of the
                    // content, which hides it; positive y shows it again.
                    if (available.y < -4f) fabVisible = false
                    else if (available.y > 4f) fabVisible = true
                    // Nothing is consumed, so the scrolling child still receives the full delta.
                    return Offset.Zero
                }
            }
        }

        // Attached to the outer box so scrolls from any descendant list, in whichever layout
        // branch below is active, reach the connection.
        BoxWithConstraints(Modifier.fillMaxSize().nestedScroll(fabScrollConnection)) {
            // Only the compact GameGrid branch uses this width check; the wider branches go by the
            // window layout type instead.
            val isWide = maxWidth >= 840.dp

            Column(
                modifier = Modifier
                    .fillMaxSize()
                    .padding(start = 16.dp, top = 16.dp, end = 16.dp),
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.Start
            ) {
                HomeHeader(
                    state = state,
                    onAccountChipClick = onAccountChipClick,
                    onLogout = { onEventSent(HomeContract.Event.LoginClicked()) },
                )

                UpdateBanner()

                when {
                    // The loading and error views replace content only while no games are loaded.
                    // With games already present, a reload or failed refresh falls through to the
                    // layouts and keeps showing the existing list.
                    state.isLoading && state.games.isEmpty() -> LoadingState()
                    state.loadError != null && state.games.isEmpty() -> {
                        ErrorState(
                            message = state.loadError.message,
                            onRetry = { onEventSent(HomeContract.Event.Refresh) }
                        )
                    }
                    // Expanded width: split layout
                    windowState.layoutType == AppLayoutType.Expanded ->
                        HomeTabletSplitLayout(state, onEventSent, modifier = Modifier.weight(1f))
                    // Medium width: grid layout
                    windowState.layoutType == AppLayoutType.Medium ->
                        HomeTabletGridLayout(state, onEventSent, modifier = Modifier.weight(1f))
                    else -> {
                        GameGrid(state, isWide, onEventSent)
                    }
                }
            }

            // The update dialog is never shown on the web platform, even when a game is set.
            state.updateDialogGame?.takeIf { AppInfo.platform != Platform.WEB }?.let { game ->
                AppUpdateDialog(
                    appName = game.nameFa,
                    updateLabel = "جدیدتر",
                    currentVersion = AppInfo.versionName,
                    onUpdate = { onEventSent(HomeContract.Event.UpdateAppClicked) },
                    onDismiss = { onEventSent(HomeContract.Event.DismissUpdateDialog) }
                )
            }

            state.modeDialogGame?.let { game ->
                GameModeDialog(
                    game = game,
                    onPlayOnline = { onEventSent(HomeContract.Event.PlayOnlineClicked(game)) },
                    onPlayOffline = { onEventSent(HomeContract.Event.PlayOfflineClicked(game)) },
                    onDismiss = { onEventSent(HomeContract.Event.DismissModeDialog) }
                )
            }

            // FAB stays above the bottom overlay inset.
            AnimatedVisibility(
                visible = fabVisible && state.games.isNotEmpty(),
                modifier = Modifier
                    .align(Alignment.BottomStart)
                    .padding(start = 16.dp, bottom = LocalScreenBottomOverlayInset.current + 16.dp),
                enter = fadeIn(),
                exit = fadeOut()
            ) {
                ExtendedFloatingActionButton(
                    onClick = { onEventSent(HomeContract.Event.PublicRoomsClicked) },
                    containerColor = AppColors.accent,
                    contentColor = AppColors.background
                ) {
                    Text("اتاق‌های عمومی", fontWeight = FontWeight.Bold)
                }
            }

            // Declared after the FAB so, within this box, the toast is drawn on top of it.
            state.toast?.let { (msg, type) ->
                ToastOverlay(
                    message = msg,
                    type = type,
                    modifier = Modifier.align(Alignment.BottomCenter)
                )
            }
        }
    }
}
