package ir.braranix.app.features.game.presentation.screen.bowling

/** One pin, ready to paint: position + composite angle (yaw/pitch/roll). */
data class PinDraw(
    val index: Int,
    val x: Float,
    val y: Float,
    val z: Float,
    val ax: Float,
    val ay: Float,
    val az: Float,
    val down: Boolean = false,
)
