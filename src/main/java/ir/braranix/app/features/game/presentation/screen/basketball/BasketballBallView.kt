package ir.braranix.app.features.game.presentation.screen.basketball

/** The ball's visible position and spin for the current frame. */
data class BasketballBallView(val x: Float, val y: Float, val z: Float, val spin: Float = 0f)
