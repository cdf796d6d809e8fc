package ir.braranix.app.coreui.overlay.bottomsheet

import androidx.compose.runtime.Composable

/**
 * Base class for bottom sheets.
 */
abstract class BaseBottomSheet {
    /**
     * Entry point for content rendering
     */
    @Composable
    fun Content() {
        // Content is the public entry point; subclasses only implement the protected SheetContent.
        SheetContent()
    }

    /**
     * Subclasses define their UI here
     */
    @Composable
    protected abstract fun SheetContent()
}
