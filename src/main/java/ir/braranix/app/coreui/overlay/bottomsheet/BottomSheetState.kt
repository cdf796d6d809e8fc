/*
 * Immutable bottom sheet snapshot: visibility, composable content, back-press and outside-click
 * dismissal flags, a dismiss callback and an optional tag.
 */
package ir.braranix.app.coreui.overlay.bottomsheet

import androidx.compose.runtime.Composable

data class BottomSheetState(
    val isVisible: Boolean = false,
    val content: (@Composable () -> Unit)? = null,
    val dismissOnBackPress: Boolean = true,
    val dismissOnClickOutside: Boolean = true,
    val onDismissRequest: (() -> Unit)? = null,
    val tag: String? = null
)
