/*
 * Used as a (String) -> Unit callback that takes a user id and pushes that player's profile screen
 * onto the navigation stack.
 */
package ir.braranix.app.features.messages.presentation.screen.privateChat

import ir.braranix.app.coreui.screen.base.ScreenControllers
import ir.braranix.app.features.players.presentation.screen.playerProfile.PlayerProfileScreen

class OpenPlayerProfileHandler(private val controllers: ScreenControllers) : (String) -> Unit {
    override fun invoke(userId: String) {
        controllers.navigation.push(PlayerProfileScreen(userId))
    }
}
