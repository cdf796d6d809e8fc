package ir.braranix.app.features.game.presentation.screen.explodingkittens

/** One ambient speck. */
internal data class Speck(
    val x: Float,
    val y: Float,
    val size: Float,
    val kind: Int,
    val angle: Float,
    val alpha: Float,
)
