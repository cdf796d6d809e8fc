/*
 * Adapts SoccerController.shoot to a three-argument function, passing the piece index and aim
 * coordinates through unchanged.
 */
package ir.braranix.app.features.game.presentation.screen.soccer

private class ShootRef(private val receiver: SoccerController) : Function3<Int, Float, Float, Unit> {
    override fun invoke(
        targetPiece: Int,
        aimX: Float,
        aimY: Float,
    ) = receiver.shoot(targetPiece, aimX, aimY)
}
