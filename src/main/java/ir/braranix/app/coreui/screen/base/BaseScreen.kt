/*
 * Turns a view model's state, one-off effects and lifecycle into a Voyager screen built with
 * Compose. Content() gets the view model, starts lifecycle tracking and collects its state. It
 * then gets the navigation and overlay controllers from composition locals and binds both effect
 * streams to the handler. Last, it wraps the subclass's Content in swipe-back handling and a
 * loading/error renderer. onEventSent is only pointed at the view model once Content() has
 * composed, so calls before that do nothing.
 */
package ir.braranix.app.coreui.screen.base

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.imePadding
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.key
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import cafe.adriel.voyager.core.screen.Screen
import cafe.adriel.voyager.core.screen.ScreenKey
import ir.braranix.app.coreui.navigation.local.LocalNavigationController
import ir.braranix.app.coreui.navigation.local.LocalNavigationStateReader
import ir.braranix.app.coreui.overlay.bottomsheet.LocalBottomSheetController
import ir.braranix.app.coreui.overlay.dialog.LocalDialogController
import ir.braranix.app.coreui.overlay.notification.LocalNotificationController
import ir.braranix.app.coreui.screen.contract.UiEffect
import ir.braranix.app.coreui.screen.contract.UiEvent
import ir.braranix.app.coreui.screen.contract.UiState
import ir.braranix.app.coreui.screen.swipeBack.LocalIsSwipeBackPreview
import ir.braranix.app.coreui.screen.swipeBack.SwipeBackWrapper

/**
 * Subclasses supply handler, viewModel() and the state-taking Content. The STATE bound ties the
 * state type to the same EVENT type that the view model handles.
 */
abstract class BaseScreen<STATE : UiState<EVENT>, EVENT : UiEvent, EFFECT : UiEffect, VM : BaseViewModel<STATE, EVENT, EFFECT>> :
    Screen {
    abstract val handler: BaseHandler<EVENT, EFFECT, VM>

    @Transient
    var onEventSent: (EVENT) -> Unit = {}

    @Composable
    protected abstract fun viewModel(): VM

    @Composable
    protected abstract fun Content(
        state: STATE,
        controllers: ScreenControllers,
    )

    /**
     * When false, state.isLoading is ignored by the root renderer, so the subclass must draw its
     * own loading UI.
     */
    protected open val showFullScreenLoading: Boolean = true

    protected open val swipeBackEnabled: Boolean = true

    override val key: ScreenKey
        get() = super.key

    @Composable
    override fun Content() {
        // Keyed by the screen key so each screen instance keeps its own composition state
        key(key) {
            val viewModel = viewModel()
            ManageLifecycle(viewModel)
            val state by viewModel.state.collectAsState()
            // remember(viewModel) keeps the same function reference until the view model instance
            // changes.
            onEventSent = remember(viewModel) { viewModel::handleEvents }

            val controllers = resolveScreenControllers()
            BindEffects(viewModel, controllers)

            // Swipe-back is turned off inside a swipe-back preview composition. Popping is allowed
            // only while the navigation state reader reports canPop().
            SwipeBackWrapper(
                controllers = controllers,
                enabled = swipeBackEnabled && !LocalIsSwipeBackPreview.current,
                canPop = {
                    controllers.navigationStateReader.canPop()
                }
            ) {
                ScreenRootContainer(state) {
                    Content(state, controllers)
                }
            }
        }
    }

    @Composable
    private fun ManageLifecycle(viewModel: VM) {
        val isPreview = LocalIsSwipeBackPreview.current
        val screen = this@BaseScreen

        // Keyed on isPreview, so this runs when the screen enters composition and disposes when it
        // leaves or the flag changes. The first-show flag lives on the view model and is cleared
        // here, so a later entry with the same view model calls onReturnedTop instead of
        // onFirstShow. onResumeShow follows either one.
        DisposableEffect(isPreview) {
            if (!isPreview) {
                if (viewModel.isStartScreen) {
                    viewModel.isStartScreen = false
                    screen.onFirstShow()
                } else {
                    screen.onReturnedTop()
                }
                screen.onResumeShow()
            }
            onDispose {
                if (!isPreview) {
                    screen.onDisposed()
                }
            }
        }
    }

    @Composable
    private fun resolveScreenControllers(): ScreenControllers =
        rememberScreenControllers(
            navigationController = LocalNavigationController.current,
            dialogController = LocalDialogController.current,
            bottomSheetController = LocalBottomSheetController.current,
            notificationController = LocalNotificationController.current,
            navigationStateReader = LocalNavigationStateReader.current,
        )

    @Composable
    private fun BindEffects(
        viewModel: VM, controllers: ScreenControllers
    ) {
        // Screen-specific effects go to handleEffects along with the view model, while shared
        // effects go to handleCommonEffect without it.
        ScreenEffectBinder(effects = viewModel.effect) { effect ->
            handler.handleEffects(effect, viewModel, controllers)
        }
        ScreenEffectBinder(effects = viewModel.commonEffect) { commonEffect ->
            handler.handleCommonEffect(commonEffect, controllers)
        }
    }

    @Composable
    private fun ScreenRootContainer(
        state: STATE,
        content: @Composable () -> Unit,
    ) {
        Box(
            modifier = Modifier
                .fillMaxSize()
                .imePadding(),
            contentAlignment = Alignment.TopStart,
        ) {
            // Retry reuses the event sender, so the renderer decides which event a retry sends.
            ScreenStateRenderer(
                isLoading = state.isLoading && showFullScreenLoading,
                error = state.error,
                onRetry = onEventSent
            ) {
                content()
            }
        }
    }

    /**
     * These are hooks called from ManageLifecycle. They do nothing by default, and none of them
     * fire during a swipe-back preview.
     */
    protected open fun onDisposed() {}
    protected open fun onFirstShow() {}
    protected open fun onResumeShow() {}
    protected open fun onReturnedTop() {}
}
