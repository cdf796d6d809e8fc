/*
 * Forwards a no-argument callback to the game controller's dismissRevealedTreasure call, with no
 * added logic.
 */
package ir.braranix.app.features.game.presentation.screen.razjangal

private class DismissRevealedTreasureAction(
    private val controller: RazJangalGameController,
) : () -> Unit {
    override fun invoke() {
        controller.dismissRevealedTreasure()
    }
}
