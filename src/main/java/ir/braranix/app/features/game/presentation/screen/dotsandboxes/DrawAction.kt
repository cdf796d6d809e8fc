/*
 * Hands a string action to the game controller's draw() as a callback.
 */
package ir.braranix.app.features.game.presentation.screen.dotsandboxes

private class DrawAction(
    private val vm: DotsAndBoxesGameController,
) : (String) -> Unit {

    override fun invoke(action: String) {
        vm.draw(action)
    }

}
