/*
 * Exercises HomeScreenViewModel's branches for a clicked game tile and its catalog loading, using
 * a fake catalog repository, a fake profile source and a restored test session. start builds the
 * view model, collects its effects into a list and drains the main looper. send then delivers each
 * event and drains the looper again. The outcome of each branch is read from vm.state or from the
 * last effect. A navigation effect is unwrapped by pushed into the screen it pushes.
 */
package ir.braranix.app.features.home.presentation.screen.home

import android.os.Looper
import cafe.adriel.voyager.core.model.screenModelScope
import ir.braranix.app.core.network.ApiResult
import ir.braranix.app.coreui.screen.contract.CommonEffect
import ir.braranix.app.features.auth.data.AuthGate
import ir.braranix.app.features.auth.data.FakeProfiles
import ir.braranix.app.features.auth.data.testSession
import ir.braranix.app.features.auth.presentation.screen.email.EmailEntryScreen
import ir.braranix.app.features.catalog.application.usecase.GetCatalogUseCase
import ir.braranix.app.features.catalog.domain.repository.CatalogRepository
import ir.braranix.app.features.game.presentation.screen.othello.OthelloGameScreen
import ir.braranix.app.features.profile.application.usecase.GetMeUseCase
import ir.braranix.app.features.rooms.presentation.screen.openRooms.OpenRoomsScreen
import ir.braranix.app.shared.catalog.CatalogResponse
import ir.braranix.app.shared.catalog.GameDto
import ir.braranix.app.shared.catalog.GameStatus
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** Home's game pick branches and catalog loading, through the view model. */
@RunWith(RobolectricTestRunner::class)
class HomeScreenViewModelTest {
    /**
     * The status and requiresUpdate parameters control the tile branches. The id is also used for
     * the second field and for the cover name, so "othello" gets "othello_cover".
     */
    private fun game(id: String, status: GameStatus = GameStatus.AVAILABLE, requiresUpdate: Boolean = false) =
        GameDto(id, id, "", 2, 4, 10, status, "${id}_cover", false, requiresUpdate)

    /**
     * cached() gives what the view model can show before any request; getCatalog() returns the
     * scripted result on every call.
     */
    private class Catalog(
        val result: ApiResult<CatalogResponse>,
        val cache: CatalogResponse? = null,
    ) : CatalogRepository {
        override fun cached() = cache
        override suspend fun getCatalog() = result
    }

    /**
     * The session is restored at construction, before any view model reads it. Without sign-in it
     * acts as a guest, which the online branches rely on.
     */
    private val session = testSession().also { runBlocking { it.restore() } }
    private val authGate = AuthGate(session)
    private val effects = mutableListOf<HomeContract.Effect>()
    private lateinit var vm: HomeScreenViewModel

    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    private fun start(catalog: CatalogRepository = Catalog(ApiResult.Success(CatalogResponse("1", emptyList())))) {
        vm = HomeScreenViewModel(GetCatalogUseCase(catalog), GetMeUseCase(FakeProfiles()), session, authGate)
        // The collector is launched before idle(), so effects emitted while the view model first
        // loads are captured too.
        vm.screenModelScope.launch { vm.effect.collect { effects += it } }
        idle()
    }

    private fun send(event: HomeContract.Event) {
        vm.handleEvents(event)
        idle()
    }

    /**
     * This throws if the last effect is not a Common navigation Push, which makes an unexpected
     * effect fail the test.
     */
    private fun pushed() = ((effects.last() as HomeContract.Effect.Common).value as CommonEffect.Navigation.Push).screen

    @Test
    fun tileNeedingAnUpdateOrUnknownToThisBuildAsksForTheStore() {
        start()
        val outdated = game("othello", requiresUpdate = true)
        send(HomeContract.Event.GameTileClicked(outdated))
        assertEquals(outdated, vm.state.value.updateDialogGame)
        send(HomeContract.Event.DismissUpdateDialog)
        assertNull(vm.state.value.updateDialogGame)

        // The tile's status is available and needs no update, but "chess" is unknown to this
        // build, so the update dialog opens as well.
        val unknown = game("chess")
        send(HomeContract.Event.GameTileClicked(unknown))
        assertEquals(unknown, vm.state.value.updateDialogGame)
        send(HomeContract.Event.UpdateAppClicked)
        // single() also shows that dismissing the dialog earlier emitted no effect.
        assertEquals(HomeContract.Effect.OpenStoreLink, effects.single())
    }

    @Test
    fun comingSoonTileToastsAndShakesOnEveryTap() {
        start()
        val soon = game("titanic", GameStatus.COMING_SOON)
        send(HomeContract.Event.GameTileClicked(soon))
        send(HomeContract.Event.GameTileClicked(soon))
        // The second member of the pair counts the taps. Two clicks give 2, so each tap produces a
        // state value unequal to the one before it.
        assertEquals("به\u200cزودی" to 2, vm.state.value.toast)
        assertEquals("titanic" to 2, vm.state.value.shakeGameId)
        // A coming-soon tile opens no mode dialog and emits no effect.
        assertNull(vm.state.value.modeDialogGame)
        assertTrue(effects.isEmpty())
    }

    @Test
    fun gameWithAnOfflineModeAsksOnlineOrOffline() {
        start()
        val othello = game("othello")
        send(HomeContract.Event.GameTileClicked(othello))
        assertEquals(othello, vm.state.value.modeDialogGame)

        send(HomeContract.Event.PlayOfflineClicked(othello))
        assertNull(vm.state.value.modeDialogGame)
        assertTrue(pushed() is OthelloGameScreen)

        // Online needs a session: a guest is sent to login with the rooms screen parked.
        send(HomeContract.Event.PlayOnlineClicked(othello))
        assertTrue(pushed() is EmailEntryScreen)
        // consumePending returns the screen parked for after login: the rooms screen that online
        // play would have opened.
        assertTrue(authGate.consumePending() is OpenRoomsScreen)
    }

    @Test
    fun onlineOnlyGameOpensItsRoomsOnceSignedIn() {
        start()
        val darts = game("darts")
        // Darts has no offline mode, so the tile skips the mode dialog and goes straight to the
        // online path, which a guest can't take.
        send(HomeContract.Event.GameTileClicked(darts))
        assertNull(vm.state.value.modeDialogGame)
        assertTrue(pushed() is EmailEntryScreen)

        // After onSignedIn and a looper drain, the same tile opens the rooms screen, and the
        // profile from FakeProfiles has loaded into me.
        runBlocking { session.onSignedIn("access", "refresh") }
        idle()
        send(HomeContract.Event.GameTileClicked(darts))
        assertTrue(pushed() is OpenRoomsScreen)
        assertEquals("کاربر", vm.state.value.me?.displayName)
    }

    @Test
    fun catalogFailureShowsARetryOnlyWhenNoGamesAreShown() {
        // With no cache and a network error, loading stops and loadError offers Refresh as the
        // retry event.
        start(Catalog(ApiResult.NetworkError(IllegalStateException())))
        assertEquals(false, vm.state.value.isLoading)
        assertEquals(HomeContract.Event.Refresh, vm.state.value.loadError?.retryEvent)

        // The last good catalog shows at once and a failed refresh keeps it.
        val cached = CatalogResponse("1", listOf(game("othello")))
        // A cached catalog is shown at once. The later server error is not surfaced because games
        // are already on screen.
        start(Catalog(ApiResult.ServerError("catalog.down", "خطا"), cached))
        assertEquals(cached.games, vm.state.value.games)
        assertNull(vm.state.value.loadError)
    }
}
