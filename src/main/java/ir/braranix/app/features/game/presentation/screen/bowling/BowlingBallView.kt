package ir.braranix.app.features.game.presentation.screen.bowling

/** The ball's live position on the lane, with its spin and lift. */
data class BowlingBallView(val x: Float, val z: Float, val spin: Float = 0f, val lift: Float = 0f)
