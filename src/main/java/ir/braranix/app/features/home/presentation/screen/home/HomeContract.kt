package ir.braranix.app.features.home.presentation.screen.home

import ir.braranix.app.coreui.screen.contract.CommonEffect
import ir.braranix.app.coreui.screen.contract.ErrorState
import ir.braranix.app.coreui.screen.contract.UiEffect
import ir.braranix.app.coreui.screen.contract.UiEvent
import ir.braranix.app.coreui.screen.contract.UiState
import ir.braranix.app.shared.catalog.GameDto
import ir.braranix.app.shared.users.MeResponse

/**
 * MVI contract for the Home screen.
 */
interface HomeContract {

    /**
     * isLoading defaults to true, so a freshly created State reads as loading until the first load
     * sets it otherwise.
     */
    data class State(
        override val isLoading: Boolean = true,
        val loadError: ErrorState<Event>? = null,
        val me: MeResponse? = null,
        val isSignedIn: Boolean = false,
        val games: List<GameDto> = emptyList(),
        val isRefreshing: Boolean = false,
        /**
         * The game whose "app is out of date" dialog is showing;
         * null when the dialog is closed.
         */
        val updateDialogGame: GameDto? = null,
        /**
         * The game whose build-selector dialog is showing;
         * null when the dialog is closed.
         */
        val modeDialogGame: GameDto? = null,
        /**
         * Short-lived snackbar message paired with a tick.
         */
        val toast: Pair<String, Int>? = null,
        /**
         * Id + tick of the tile that should shake; `null` means no
         * shake pending.
         */
        val shakeGameId: Pair<String, Int>? = null,
        /**
         * Id of the game being previewed, null when nothing is selected.
         */
        val selectedGameId: String? = null,
    ) : UiState<Event> {
        /**
         * Always returns null, so a load failure is carried only in loadError and never surfaces
         * through UiState.error.
         */
        override val error: ErrorState<Event>?
            get() = null
    }

    sealed interface Event : UiEvent {
        data object Refresh : Event

        /**
         * Refreshes only the signed-in user's profile.
         */
        data object RefreshProfile : Event

        data object UpdateAppClicked : Event
        data object DismissUpdateDialog : Event
        data object PublicRoomsClicked : Event

        data class PlayOnlineClicked(val game: GameDto) : Event
        data class PlayOfflineClicked(val game: GameDto) : Event

        /**
         * Preview [game]'s mode picker from a tile tap.
         */
        data class GameTileClicked(val game: GameDto) : Event
        data object GameDetailDismissed : Event

        data class GameSelectedForDetail(val game: GameDto) : Event

        /**
         * Open the build-selector dialog for [game].
         */
        data class OpenModeDialog(val game: GameDto) : Event

        data object DismissModeDialog : Event
        /**
         * then carries an optional game tied to the login request; null when login is not tied to
         * any game.
         */
        data class LoginClicked(val then: GameDto? = null) : Event

    }

    sealed interface Effect : UiEffect {
        data object OpenStoreLink : Effect
        /**
         * Wraps the shared CommonEffect so Home exposes a single sealed Effect type alongside its
         * own OpenStoreLink.
         */
        data class Common(val value: CommonEffect) : Effect
    }
}
