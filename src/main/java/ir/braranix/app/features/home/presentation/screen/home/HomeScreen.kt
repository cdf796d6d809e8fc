/*
 * Draws the home screen: a header, an optional update banner, and a game list whose form depends
 * on the window layout type, plus dialogs, a floating button and a toast laid over it. Content
 * reads HomeContract.State and reports each user action back as a HomeContract.Event through
 * onEventSent. Dialogs and the toast appear only while their state fields are non-null. A
 * nested-scroll connection hides the floating button while the list scrolls one way and shows it
 * again when it scrolls the other way. Each game tile can play a short shake, started by a nonce
 * carried in state.
 */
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
import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.tween
import androidx.compose.foundation.Image
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.wrapContentSize
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.TextButton
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.key
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.graphicsLayer
import ir.braranix.app.coreui.component.AppAvatar
import ir.braranix.app.coreui.component.AppErrorView
import ir.braranix.app.coreui.component.AppGameTile
import ir.braranix.app.coreui.component.AppGameTileStatus
import ir.braranix.app.coreui.component.AppOutlinedButton
import ir.braranix.app.coreui.component.AppPrimaryButton
import ir.braranix.app.coreui.component.AppUpdateBanner
import ir.braranix.app.coreui.generated.resources.Res
import ir.braranix.app.coreui.generated.resources.icon
import ir.braranix.app.coreui.overlay.dialog.AppAlertDialog
import ir.braranix.app.coreui.sound.rememberUiPopSound
import ir.braranix.app.features.appupdate.AppUpdateManager
import ir.braranix.app.features.appupdate.AppUpdateStatus
import ir.braranix.app.features.catalog.presentation.resolveGameCover
import ir.braranix.app.shared.catalog.GameDto
import ir.braranix.app.shared.catalog.GameStatus
import kotlinx.coroutines.delay
import org.jetbrains.compose.resources.painterResource
import org.koin.compose.koinInject
/**
 * The account-chip callback is passed in by the caller rather than sent as an event, so the header
 * calls it directly.
 */
class HomeScreen(
    private val onAccountChipClick: () -> Unit
) : BaseScreen<HomeContract.State, HomeContract.Event, HomeContract.Effect, HomeScreenViewModel>(), KoinComponent {

    /**
     * Loading is drawn inside Content by LoadingState, and only while the game list is still
     * empty.
     */
    override val showFullScreenLoading = false

    @delegate:Transient
    override val handler: HomeScreenHandler by inject()

    /**
     * Sends RefreshProfile; when this runs is decided by BaseScreen.
     */
    override fun onResumeShow() = onEventSent(HomeContract.Event.RefreshProfile)

    @Composable
    override fun viewModel(): HomeScreenViewModel = koinScreenModel()

    @Composable
    override fun Content(state: HomeContract.State, controllers: ScreenControllers) {
        val windowState = LocalAppWindowState.current

        // Kept across recompositions; only the scroll connection below changes it.
        var fabVisible by remember { mutableStateOf(true) }
        val fabScrollConnection = remember {
            object : NestedScrollConnection {
                /**
                 * Sees every scroll delta before the child consumes it. A delta of -20 hides the
                 * button, +20 shows it, and anything from -4 to 4 leaves it as it is, so small
                 * jitter does not flicker it.
                 */
                override fun onPreScroll(available: Offset, source: NestedScrollSource): Offset {
                    if (available.y < -4f) fabVisible = false
                    else if (available.y > 4f) fabVisible = true
                    // Consumes nothing, so the scrolling child still receives the full delta.
                    return Offset.Zero
                }
            }
        }

        // The connection sits on the outer box, so scrolls from any nested scrollable below, such
        // as the game grid, reach it.
        BoxWithConstraints(Modifier.fillMaxSize().nestedScroll(fabScrollConnection)) {
            // Measured on the outer box, before the 16dp side padding of the column, and passed to
            // GameGrid for its column count and tile shape.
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
                    onLoginClick = { onEventSent(HomeContract.Event.LoginClicked()) },
                )

                UpdateBanner()

                // Branch order matters: the spinner and the error view replace the list only while
                // no games are loaded, so a refresh or a failed reload keeps showing games already
                // on screen.
                when {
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
                        // Used for every layout type other than Expanded and Medium.
                        GameGrid(state, isWide, onEventSent)
                    }
                }
            }

            // Never shown when AppInfo.platform is WEB, even if state names a game.
            state.updateDialogGame?.takeIf { AppInfo.platform != Platform.WEB }?.let { game ->
                AppUpdateDialog(
                    gameName = game.nameFa,
                    requiredVersion = "جدیدتر",
                    currentVersion = AppInfo.versionName,
                    onUpdateClick = { onEventSent(HomeContract.Event.UpdateAppClicked) },
                    onDismiss = { onEventSent(HomeContract.Event.DismissUpdateDialog) }
                )
            }

            // Present only while state.modeDialogGame is set; each choice sends an event carrying
            // that game.
            state.modeDialogGame?.let { game ->
                GameModeDialog(
                    game = game,
                    onOnline = { onEventSent(HomeContract.Event.PlayOnlineClicked(game)) },
                    onOffline = { onEventSent(HomeContract.Event.PlayOfflineClicked(game)) },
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

            // The toast value is destructured; its second component serves as the nonce that
            // restarts the overlay.
            state.toast?.let { (msg, type) ->
                ToastOverlay(
                    message = msg,
                    nonce = type,
                    modifier = Modifier.align(Alignment.BottomCenter)
                )
            }
        }
    }
}

@Composable
private fun HomeHeader(
    state: HomeContract.State,
    onAccountChipClick: () -> Unit,
    onLoginClick: () -> Unit,
) {
    // SpaceBetween pushes the brand to one end and the sign-in button or account chip to the
    // other.
    Row(
        modifier = Modifier.fillMaxWidth().padding(bottom = 16.dp),
        horizontalArrangement = Arrangement.SpaceBetween,
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // Brand: app icon + title.
        Row(
            horizontalArrangement = Arrangement.spacedBy(8.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            Image(
                painter = painterResource(Res.drawable.icon),
                contentDescription = null,
                modifier = Modifier.size(32.dp).clip(RoundedCornerShape(8.dp)),
            )
            Text(
                text = "تیله",
                color = AppColors.text,
                style = MaterialTheme.typography.headlineSmall,
            )
        }
        // Signed-out users get the sign-in entry; signed-in users get the account chip.
        if (!state.isSignedIn) {
            AppOutlinedButton(
                text = "ورود / ثبت‌نام",
                onClick = onLoginClick,
            )
        }
        state.me?.let { me ->
            Row(
                modifier = Modifier.clickable(onClick = onAccountChipClick),
                horizontalArrangement = Arrangement.spacedBy(8.dp),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                Text(
                    text = me.displayName,
                    color = AppColors.textSecondary,
                    style = MaterialTheme.typography.bodyMedium,
                )
                AppAvatar(
                    avatarId = me.avatarId,
                    size = 36.dp,
                )
            }
        }
    }
}

/**
 * Asks whether the tapped game should be played online or offline.
 */
@Composable
private fun GameModeDialog(
    game: GameDto,
    onOnline: () -> Unit,
    onOffline: () -> Unit,
    onDismiss: () -> Unit,
) {
    // The confirm slot is empty, so the two mode buttons in the body are the only choices besides
    // the cancel button.
    AppAlertDialog(
        onDismissRequest = onDismiss,
        confirmButton = { },
        dismissButton = {
            TextButton(onClick = onDismiss, content = ComposableSingletonsHomeScreenKt.cancelButtonContent)
        },
        title = { Text(game.nameFa) },
        text = {
            Column(verticalArrangement = Arrangement.spacedBy(8.dp), horizontalAlignment = Alignment.Start) {
                Text("بدون اینترنت هم می‌تونی تنهایی بازی کنی.", style = MaterialTheme.typography.bodyMedium)
                AppOutlinedButton(
                    text = "بازی آفلاین",
                    onClick = onOffline,
                    modifier = Modifier.fillMaxWidth(),
                )
                AppPrimaryButton(
                    text = "بازی آنلاین با دوستان",
                    onClick = onOnline,
                    modifier = Modifier.fillMaxWidth(),
                )
            }
        },
        shape = RoundedCornerShape(24.dp),
        containerColor = AppColors.surface,
        titleContentColor = AppColors.text,
        textContentColor = AppColors.textSecondary,
    )
}

/**
 * Shows the update banner only while an update is available and the banner has not been
 * dismissed.
 */
@Composable
private fun UpdateBanner() {
    // Both flows are collected before the early returns, so the banner recomposes when either the
    // status or the dismissed flag changes.
    val manager = koinInject<AppUpdateManager>()
    val status by manager.status.collectAsState()
    val bannerDismissed by manager.bannerDismissed.collectAsState()
    // Any status other than Available shows nothing.
    val available = status as? AppUpdateStatus.Available ?: return
    if (bannerDismissed) return

    // remember(manager) keeps the same method-reference lambdas across recompositions while the
    // manager stays the same.
    AppUpdateBanner(
        versionName = available.info.latestVersionName,
        onUpdateClick = remember(manager) { manager::openDownload },
        onDismiss = remember(manager) { manager::dismissBanner },
        modifier = Modifier.padding(bottom = 12.dp),
    )
}

@Composable
private fun LoadingState() {
    Box(Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
        CircularProgressIndicator()
    }
}

@Composable
private fun ErrorState(message: String, onRetry: () -> Unit) {
    AppErrorView(
        message = message,
        onRetry = onRetry,
        modifier = Modifier.fillMaxSize().wrapContentSize(Alignment.Center),
    )
}

private const val TABLET_WIDTH_DP = 840

/** Minimum tile widths used to derive the column count on wide layouts. */
private val MIN_TILE_WIDTH = 180.dp
private val WIDE_MIN_TILE_WIDTH = 150.dp

/**
 * Splits games by availability, works out a column count from the available width, and lays out
 * each non-empty section as a FlowRow of equal-width tiles inside one vertical scroll.
 */
@Composable
fun GameGrid(state: HomeContract.State, isWide: Boolean, onEvent: (HomeContract.Event) -> Unit) {
    val games = state.games
    // Two availability sections: playable first, then coming-soon.
    val playable = games.filter { it.status == GameStatus.AVAILABLE }
    // Every status other than AVAILABLE lands here, not just COMING_SOON.
    val comingSoon = games.filter { it.status != GameStatus.AVAILABLE }
    val spacing = 12.dp
    BoxWithConstraints(Modifier.fillMaxSize()) {
        // Wide layouts fit as many columns as the minimum tile width allows; otherwise two.
        val columns = if (isWide) {
            (maxWidth / ((if (isWide) WIDE_MIN_TILE_WIDTH else MIN_TILE_WIDTH) + spacing)).toInt().coerceAtLeast(2)
        } else 2
        // Fills the row exactly. With maxWidth 900dp on a wide layout there are 900 / 162 = 5.55,
        // so 5 columns, each (900 - 48) / 5 = 170.4dp; a narrow 360dp width gives 2 columns of
        // (360 - 12) / 2 = 174dp.
        val tileWidth = (maxWidth - spacing * (columns - 1)) / columns
        // The bottom padding lets the last row scroll clear of the bottom overlay inset.
        Column(
            modifier = Modifier.fillMaxSize().verticalScroll(rememberScrollState())
                .padding(bottom = LocalScreenBottomOverlayInset.current),
            verticalArrangement = Arrangement.spacedBy(32.dp),
        ) {
            // Empty sections are left out.
            val sections = listOf(
                "در دسترس" to playable,
                "به‌زودی" to comingSoon,
            ).filter { (_, items) -> items.isNotEmpty() }
            for ((title, section) in sections) {
                Column(verticalArrangement = Arrangement.spacedBy(8.dp)) {
                    // Headings only matter when both sections are shown.
                    if (playable.isNotEmpty() && comingSoon.isNotEmpty()) {
                        Text(
                            title,
                            color = AppColors.textSecondary,
                            style = MaterialTheme.typography.titleSmall,
                        )
                    }
                    // maxItemsInEachRow matches the column count used for tileWidth, so a row
                    // never wraps early or holds extra tiles.
                    FlowRow(
                        horizontalArrangement = Arrangement.spacedBy(spacing),
                        verticalArrangement = Arrangement.spacedBy(spacing),
                        maxItemsInEachRow = columns,
                    ) {
                        for (dto in section) {
                            // Keying by id keeps each tile's remembered shake animation with its
                            // game when the list changes order or content.
                            key(dto.id) {
                                // Only the tile whose id matches the first part of shakeGameId
                                // gets the nonce; every other tile gets null and does not shake.
                                GameTile(
                                    game = dto,
                                    shakeNonce = state.shakeGameId?.takeIf { it.first == dto.id }?.second,
                                    modifier = Modifier.width(tileWidth),
                                    aspectRatio = if (isWide) 1.15f else 0.85f,
                                ) { onEvent(HomeContract.Event.GameTileClicked(dto)) }
                            }
                        }
                    }
                }
            }
        }
    }
}

/**
 * Wraps AppGameTile with a click sound and a horizontal shake driven by shakeNonce; the offset is
 * applied through graphicsLayer, so layout is not affected.
 */
@Composable
fun GameTile(
    game: GameDto,
    shakeNonce: Int?,
    modifier: Modifier = Modifier,
    aspectRatio: Float = 0.85f,
    onClick: () -> Unit,
) {
    // Short horizontal shake whenever a new shake nonce arrives.
    val shakeOffsetPx = remember { Animatable(0f) }
    val popSound = rememberUiPopSound()
    // A new nonce cancels any running shake and starts again from the current offset; repeating
    // the same nonce does not restart it.
    LaunchedEffect(shakeNonce) {
        if (shakeNonce == null) return@LaunchedEffect
        // The offset goes to 10, -10, 10, -10 and back to 0, five 50ms steps, about 250ms in all,
        // in pixels since translationX is in pixels.
        repeat(2) {
            shakeOffsetPx.animateTo(10f, tween(50))
            shakeOffsetPx.animateTo(-10f, tween(50))
        }
        shakeOffsetPx.animateTo(0f, tween(50))
    }
    val resource = resolveGameCover(game.coverKey)
    AppGameTile(
        title = game.nameFa,
        subtitle = "${game.minPlayers} تا ${game.maxPlayers} بازیکن",
        cover = resource,
        fallbackLetter = game.nameFa.firstOrNull() ?: '?',
        status = game.tileStatus(),
        onClick = { popSound(); onClick() },
        modifier = modifier.graphicsLayer { translationX = shakeOffsetPx.value },
        aspectRatio = aspectRatio,
    )
}

/**
 * Maps a game to its tile badge. requiresUpdate is checked first, so it wins over COMING_SOON, and
 * any other status gets the success-colored label.
 */
fun GameDto.tileStatus(): AppGameTileStatus = when {
    requiresUpdate -> AppGameTileStatus("نسخه‌ی جدید", AppColors.accent)
    status == GameStatus.COMING_SOON -> AppGameTileStatus("به‌زودی", AppColors.textSecondary)
    else -> AppGameTileStatus("در دسترس", AppColors.success)
}

/** Transient toast that hides itself after two seconds. Keyed by the nonce so a repeated
 *  tap shows it again even for the same message. */
@Composable
private fun ToastOverlay(message: String, nonce: Int, modifier: Modifier = Modifier) {
    // Keyed by nonce, so a new nonce resets visibility to true even after an earlier toast timed
    // out.
    var visible by remember(nonce) { mutableStateOf(true) }
    // Restarts the two-second timer on each new nonce; with the same nonce the toast stays hidden
    // after the timer ends.
    LaunchedEffect(nonce) {
        visible = true
        delay(2000)
        visible = false
    }
    // When hidden, nothing is drawn, though the overlay stays in composition as long as
    // state.toast is set.
    if (visible) {
        Box(
            modifier = modifier.padding(24.dp),
            contentAlignment = Alignment.TopStart,
        ) {
            Surface(
                shape = MaterialTheme.shapes.medium,
                color = AppColors.surfaceVariant,
            ) {
                Text(
                    text = message,
                    modifier = Modifier.padding(horizontal = 16.dp, vertical = 10.dp),
                    color = AppColors.text,
                    style = MaterialTheme.typography.bodyMedium,
                )
            }
        }
    }
}
