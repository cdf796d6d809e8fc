/*
 * Wraps a SoccerController as a function that starts a match from a SoccerSetup.
 */
package ir.braranix.app.features.game.presentation.screen.soccer

private class StartRef(private val receiver: SoccerController) : Function1<SoccerSetup, Unit> {
    override fun invoke(setup: SoccerSetup) = receiver.start(setup)
}
