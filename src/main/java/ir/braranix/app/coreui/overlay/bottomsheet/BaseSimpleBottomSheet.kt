/*
 * Seals the sheet-content hook of BaseBottomSheet so subclasses supply their UI only through
 * Render.
 */
package ir.braranix.app.coreui.overlay.bottomsheet

import androidx.compose.runtime.Composable

abstract class BaseSimpleBottomSheet : BaseBottomSheet() {

    @Composable
    final override fun SheetContent() {
        Render()
    }

    @Composable
    protected abstract fun Render()
}
