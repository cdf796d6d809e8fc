package ir.braranix.app.coreui.screen.swipeBack

/**
 * The tunables of [SwipeBackWrapper] for one screen; the defaults are the wrapper's own.
 */
data class SwipeBackConfig(
    val enabled: Boolean = true,
    val edgeWidthPx: Float = 108f,
    val triggerThresholdFraction: Float = 0.30f,
    val velocityThreshold: Float = 1800f,
    val touchSlopPx: Float = 12f,
)
