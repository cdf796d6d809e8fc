/*
 * Drives the home screen's game catalog. On creation it shows any cached catalog, starts mirroring
 * the session state and fetches a fresh catalog. UI events reach handleEvents, which either
 * changes state (dialogs, selection, toast, profile) or emits effects that HomeScreenHandler
 * carries out, mostly screen pushes. A tile tap is routed by update need, status and the offline
 * id sets to an update dialog, a toast with shake, a mode dialog or a direct launch. Online rooms
 * and public rooms are wrapped in the login screen whenever the auth gate reports no sign-in.
 */
package ir.braranix.app.features.home.presentation.screen.home

import cafe.adriel.voyager.core.model.screenModelScope
import cafe.adriel.voyager.core.screen.Screen
import ir.braranix.app.core.network.launchApiCall
import ir.braranix.app.coreui.screen.base.BaseViewModel
import ir.braranix.app.coreui.screen.contract.CommonEffect
import ir.braranix.app.coreui.screen.contract.ErrorState
import ir.braranix.app.features.auth.data.AuthGate
import ir.braranix.app.features.auth.data.SessionManager
import ir.braranix.app.features.auth.data.SessionState
import ir.braranix.app.features.catalog.application.usecase.GetCatalogUseCase
import ir.braranix.app.features.catalog.presentation.KNOWN_GAME_IDS
import ir.braranix.app.features.game.presentation.screen.basketball.BasketballGameScreen
import ir.braranix.app.features.game.presentation.screen.bowling.BowlingGameScreen
import ir.braranix.app.features.game.presentation.screen.cuppong.CupPongGameScreen
import ir.braranix.app.features.game.presentation.screen.dotsandboxes.DotsAndBoxesGameScreen
import ir.braranix.app.features.game.presentation.screen.explodingkittens.ExplodingKittensGameScreen
import ir.braranix.app.features.game.presentation.screen.marpele.MarPeleGameScreen
import ir.braranix.app.features.game.presentation.screen.mench.MenchGameScreen
import ir.braranix.app.features.game.presentation.screen.othello.OthelloGameScreen
import ir.braranix.app.features.game.presentation.screen.razjangal.RazJangalGameScreen
import ir.braranix.app.features.game.presentation.screen.soccer.SoccerGameScreen
import ir.braranix.app.features.profile.application.usecase.GetMeUseCase
import ir.braranix.app.features.rooms.presentation.screen.openRooms.OpenRoomsScreen
import ir.braranix.app.features.rooms.presentation.screen.publicRooms.PublicRoomsScreen
import ir.braranix.app.shared.catalog.GameDto
import ir.braranix.app.shared.catalog.GameStatus
import kotlinx.coroutines.launch
import org.koin.core.annotation.Factory

// Games that have an offline mode.
val OFFLINE_GAME_IDS = setOf(
    "raz_jangal",
    "mench",
    "mench_6",
    "mar_o_pele",
    "othello",
    "cup_pong",
    "basketball",
    "bowling",
    "soccer",
    "dots_and_boxes",
    "exploding_kittens",
)

// Games that can only be played offline.
val OFFLINE_ONLY_GAME_IDS: Set<String> = emptySet()

@Factory
class HomeScreenViewModel(
    private val getCatalogUseCase: GetCatalogUseCase,
    private val getMeUseCase: GetMeUseCase,
    private val sessionManager: SessionManager,
    private val authGate: AuthGate,
) : BaseViewModel<HomeContract.State, HomeContract.Event, HomeContract.Effect>(HomeContract.State()) {

    init {
        // Show the cached catalog right away; `refresh()` replaces it once
        // the network responds.
        getCatalogUseCase.cached()?.let { cached ->
            setState { copy(isLoading = false, games = cached.games, selectedGameId = selectedGameId) }
        }
        // The collector is launched before refresh(), so the first session state is handled
        // alongside the catalog load.
        observeSession()
        // The cached catalog is applied first, so with a cache present refresh() sees a non-empty
        // games list: it shows no loading indicator and keeps load errors hidden.
        refresh()
    }

    /**
     * Mirrors the [SessionManager]'s state into the screen state and loads
     * the profile as soon as the user is signed in.
     */
    private fun observeSession() {
        // screenModelScope ties the collection to the screen model's lifetime; it stops when the
        // model is disposed.
        screenModelScope.launch {
            sessionManager.state.collect { session ->
                when (session) {
                    // Every SignedIn emission fetches the profile again, not just the first one.
                    SessionState.SignedIn -> {
                        setState { copy(isSignedIn = true) }
                        loadProfile()
                    }
                    // The profile is cleared so a signed-out state never shows the previous user's
                    // data.
                    SessionState.SignedOut ->
                        setState { copy(me = null, isSignedIn = false) }
                    // While the session is loading, isSignedIn and me keep their last values.
                    SessionState.Loading -> Unit
                }
            }
        }
    }

    // The `when` is the function body, so every branch has to produce Unit.
    override fun handleEvents(event: HomeContract.Event) = when (event) {
        HomeContract.Event.Refresh -> refresh(isPullToRefresh = true)
        HomeContract.Event.RefreshProfile -> {
            // RefreshProfile does nothing while signed out; the explicit Unit gives this block a
            // value, because an `if` without `else` cannot serve as an expression.
            if (state.value.isSignedIn) loadProfile()
            Unit
        }
        is HomeContract.Event.GameTileClicked -> onTileClicked(event.game)
        is HomeContract.Event.GameSelectedForDetail ->
            setState { copy(selectedGameId = event.game.id) }
        HomeContract.Event.GameDetailDismissed ->
            setState { copy(selectedGameId = null) }
        HomeContract.Event.DismissUpdateDialog ->
            setState { copy(updateDialogGame = null) }
        is HomeContract.Event.OpenModeDialog ->
            setState { copy(modeDialogGame = event.game) }
        HomeContract.Event.DismissModeDialog ->
            setState { copy(modeDialogGame = null) }
        HomeContract.Event.UpdateAppClicked ->
            setEffect { HomeContract.Effect.OpenStoreLink }
        is HomeContract.Event.PlayOnlineClicked -> {
            // The mode dialog is closed before the push, so it is not still open when the user
            // returns.
            setState { copy(modeDialogGame = null) }
            openOnline(event.game)
        }
        is HomeContract.Event.PlayOfflineClicked -> {
            setState { copy(modeDialogGame = null) }
            openOffline(event.game)
        }
        HomeContract.Event.PublicRoomsClicked -> {
            // The screen gets whatever catalog is in state at click time, which is empty before
            // the first load succeeds.
            val screen = PublicRoomsScreen(games = state.value.games)
            setEffect {
                HomeContract.Effect.Common(
                    CommonEffect.Navigation.Push(
                        if (authGate.isSignedIn()) screen else authGate.loginScreen(screen),
                    ),
                )
            }
        }
        is HomeContract.Event.LoginClicked -> setEffect {
            // With no `then` game, null is passed as the screen to open after login.
            val after = event.then?.let { OpenRoomsScreen(it) }
            HomeContract.Effect.Common(CommonEffect.Navigation.Push(authGate.loginScreen(after)))
        }
    }

    /**
     * Fetches the own-user profile and stores it in the state.
     */
    fun loadProfile() {
        // Only success is handled, so a failed fetch leaves the current profile untouched.
        launchApiCall(
            call = { getMeUseCase.execute() },
            onSuccess = { user ->
                setState { copy(me = user) }
            },
        )
    }

    /**
     * Fetches the catalog. [isPullToRefresh] is true for the pull-to-refresh
     * user gesture, false for the automatic one fired right after init.
     *
     * Errors only show when no catalog has been loaded yet (so the home
     * screen has something to render otherwise).
     */
    private fun refresh(isPullToRefresh: Boolean = false) {
        // The retry events in the error states below are Refresh, which lands in handleEvents as a
        // pull-to-refresh. A retry therefore sets isRefreshing rather than isLoading.
        launchApiCall(
            prepareState = {
                if (isPullToRefresh) {
                    copy(isRefreshing = true)
                } else {
                    // With 10 cached games isLoading stays false; with none it becomes true, so
                    // the full-screen loader appears only on an empty catalog.
                    copy(
                        isLoading = games.isEmpty(),
                    )
                }
            },
            finishState = { copy(isLoading = false, isRefreshing = false) },
            call = { getCatalogUseCase.execute() },
            onSuccess = { response ->
                setState { copy(loadError = null, games = response.games, selectedGameId = selectedGameId) }
            },
            onError = { _, message ->
                if (state.value.games.isEmpty()) {
                    // When games are already loaded, a failure leaves them on screen and no error
                    // is set.
                    setState {
                        copy(
                            loadError = ErrorState(message = message, retryEvent = HomeContract.Event.Refresh),
                        )
                    }
                }
            },
            onNetworkError = {
                if (state.value.games.isEmpty()) {
                    // Network failures get a fixed message instead of the one passed to onError,
                    // under the same empty-catalog rule.
                    setState {
                        copy(
                            loadError = ErrorState(
                                message = "اتصال اینترنت رو بررسی کن.",
                                retryEvent = HomeContract.Event.Refresh,
                            ),
                        )
                    }
                }
            },
        )
    }

    // Signed-out users are sent to the login screen, which is given the rooms screen for this
    // game.
    private fun openOnline(game: GameDto) = setEffect {
        val onlineScreen = OpenRoomsScreen(game)
        HomeContract.Effect.Common(
            CommonEffect.Navigation.Push(
                if (authGate.isSignedIn()) onlineScreen else authGate.loginScreen(onlineScreen),
            ),
        )
    }

    private fun openOffline(game: GameDto) = setEffect {
        // Offline screens are chosen by game id. Any id not listed, including "raz_jangal", falls
        // through to the RazJangal offline screen.
        val offlineScreen: Screen = when (game.id) {
            "exploding_kittens" -> ExplodingKittensGameScreen()
            "othello" -> OthelloGameScreen()
            "soccer" -> SoccerGameScreen()
            "dots_and_boxes" -> DotsAndBoxesGameScreen()
            "mar_o_pele" -> MarPeleGameScreen()
            "bowling" -> BowlingGameScreen()
            "mench" -> MenchGameScreen(arms = 4)
            "cup_pong" -> CupPongGameScreen()
            "basketball" -> BasketballGameScreen()
            "mench_6" -> MenchGameScreen(arms = 6)
            else -> RazJangalGameScreen.offline()
        }
        // Offline games are pushed without the auth check used for online play.
        HomeContract.Effect.Common(CommonEffect.Navigation.Push(offlineScreen))
    }

    // nextCount is the previous toast count plus one, or 1 when there is no toast. After a toast
    // paired with 1, the next tap pairs the same text with 2, so state still changes.
    private fun onTileClicked(game: GameDto) {
        // Tap counter carried with the toast, so each repeated tap yields a
        // new state value.
        val nextCount = (state.value.toast?.second ?: 0) + 1
        // Conditions are tried in order and only the first match runs.
        when {
            // The update check comes before any status check. A game that needs an update, or
            // whose id is not in KNOWN_GAME_IDS, shows the update dialog even if it is coming
            // soon.
            game.requiresUpdate || game.id !in KNOWN_GAME_IDS ->
                setState { copy(updateDialogGame = game) }
            // The same count marks both the toast and the shaken tile, so repeated taps on one
            // tile produce new pairs.
            game.status == GameStatus.COMING_SOON ->
                setState {
                    copy(
                        toast = "به\u200cزودی" to nextCount,
                        shakeGameId = game.id to nextCount,
                    )
                }
            // Because OFFLINE_ONLY_GAME_IDS is empty, no game takes this branch.
            game.status == GameStatus.AVAILABLE && game.id in OFFLINE_ONLY_GAME_IDS ->
                openOffline(game)
            // Games with an offline mode open the mode dialog, which answers with
            // PlayOnlineClicked or PlayOfflineClicked.
            game.status == GameStatus.AVAILABLE && game.id in OFFLINE_GAME_IDS ->
                setState { copy(modeDialogGame = game) }
            // Available games without an offline mode go straight online.
            game.status == GameStatus.AVAILABLE -> openOnline(game)
            // Disabled tiles ignore taps. A status matched by no branch also does nothing, since
            // this `when` is a statement and need not be exhaustive.
            game.status == GameStatus.DISABLED -> Unit
        }
    }
}
