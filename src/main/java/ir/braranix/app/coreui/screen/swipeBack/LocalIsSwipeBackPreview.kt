package ir.braranix.app.coreui.screen.swipeBack

import androidx.compose.runtime.staticCompositionLocalOf

/**
 * True while a screen is drawn behind the current one as the swipe-back preview; such a screen
 * must not run its lifecycle callbacks or take gestures.
 */
val LocalIsSwipeBackPreview = staticCompositionLocalOf { false }
