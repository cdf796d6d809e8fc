/*
 * Adapts the controller's roll call into a no-argument function that can be used as a callback.
 */
package ir.braranix.app.features.game.presentation.screen.mench

internal class MenchGameScreenContentRoll(
    private val controller: MenchGameController,
) : () -> Unit {
    override fun invoke() {
        controller.roll()
    }
}
