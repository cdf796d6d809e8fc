package ir.braranix.app.coreui.screen.base

import androidx.compose.runtime.Composable

/**
 * A screen drawn from a view model of type [VM] and the UI state [UI] it exposes.
 */
interface AppScreen<VM, UI> {
    @Composable
    fun Content(viewModel: VM, ui: UI, controllers: ScreenControllers)
}
