/*
 * Gives a Voyager Screen that has no view model the same controllers and swipe-back wrapping as
 * other screens. Voyager calls the no-argument Content, which reads five controllers from
 * composition locals and bundles them through rememberScreenControllers. It then decides whether
 * swipe back is on and hands the bundle to the subclass's Content(controllers) inside a full-size,
 * IME-padded Box. Subclasses implement only the one-argument overload and may override
 * swipeBackEnabled.
 */
package ir.braranix.app.coreui.screen.base

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.imePadding
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import cafe.adriel.voyager.core.screen.Screen
import ir.braranix.app.coreui.navigation.local.LocalNavigationController
import ir.braranix.app.coreui.navigation.local.LocalNavigationStateReader
import ir.braranix.app.coreui.overlay.bottomsheet.LocalBottomSheetController
import ir.braranix.app.coreui.overlay.dialog.LocalDialogController
import ir.braranix.app.coreui.overlay.notification.LocalNotificationController
import ir.braranix.app.coreui.screen.swipeBack.LocalIsSwipeBackPreview
import ir.braranix.app.coreui.screen.swipeBack.SwipeBackWrapper

/**
 * Base Screen ساده بدون MVI
 *
 * ## ویژگی‌ها:
 * ✅ Controllers دسترسی داره
 * ✅ Swipe Back پشتیبانی می‌کنه
 * ✅ IME Padding
 *
 * @example
 * ```kotlin
 * class DemoPageScreen : BaseSimpleScreen() {
 *     @Composable
 *     override fun Content(controllers: ScreenControllers) {
 *         // UI ساده بدون ViewModel
 *     }
 * }
 * ```
 */
abstract class BaseSimpleScreen : Screen {

    /**
     * آیا Swipe Back فعال است؟
     * پیش‌فرض: true
     */
    protected open val swipeBackEnabled: Boolean = true

    /**
     * Content صفحه
     */
    @Composable
    abstract fun Content(controllers: ScreenControllers)

    /**
     * This is Voyager's entry point, and it is the only place that builds the controllers the
     * subclass overload receives.
     */
    @Composable
    override fun Content() {
        val controllers = rememberScreenControllers(
            navigationController = LocalNavigationController.current,
            dialogController = LocalDialogController.current,
            bottomSheetController = LocalBottomSheetController.current,
            notificationController = LocalNotificationController.current,
            navigationStateReader = LocalNavigationStateReader.current
        )

        // Swipe back is off when the subclass disables it or when this screen is drawn as a
        // swipe-back preview: swipeBackEnabled = true with LocalIsSwipeBackPreview = true gives
        // false.
        val isSwipeBackEnabled = swipeBackEnabled && !LocalIsSwipeBackPreview.current

        // The lambda is remembered with controllers as its key, so it keeps its identity across
        // recompositions. It is rebuilt only when the bundle stops being equal, which is a
        // data-class comparison of its five controllers.
        val canPopNavigation: () -> Boolean = remember(controllers) {
            { controllers.navigationStateReader.canPop() }
        }

        SwipeBackWrapper(
            controllers = controllers,
            enabled = isSwipeBackEnabled,
            canPop = canPopNavigation
        ) {
            Box(
                modifier = Modifier
                    .fillMaxSize()
                    .imePadding(),
                contentAlignment = Alignment.TopStart
            ) {
                // The controllers argument makes this call resolve to the abstract overload rather
                // than to this override.
                Content(controllers)
            }
        }
    }
}
