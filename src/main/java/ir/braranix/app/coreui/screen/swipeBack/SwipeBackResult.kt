package ir.braranix.app.coreui.screen.swipeBack

/**
 * Outcome of one finished swipe-back drag: whether the screen should be popped.
 */
internal data class SwipeBackResult(val shouldPop: Boolean)
