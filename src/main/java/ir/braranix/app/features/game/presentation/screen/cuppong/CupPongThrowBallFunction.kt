/*
 * Function object that forwards its four Float arguments, in the same order, to
 * controller.throwBall.
 */
package ir.braranix.app.features.game.presentation.screen.cuppong

private class CupPongThrowBallFunction(
    private val controller: CupPongController,
) : (Float, Float, Float, Float) -> Unit {
    override fun invoke(x: Float, y: Float, vx: Float, vy: Float) {
        controller.throwBall(x, y, vx, vy)
    }
}
