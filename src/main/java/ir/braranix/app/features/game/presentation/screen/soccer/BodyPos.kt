package ir.braranix.app.features.game.presentation.screen.soccer

/** Position of one sim body (a piece or the ball) in world units. */
data class BodyPos(val x: Float, val y: Float)
