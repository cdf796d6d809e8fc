/*
 * Maps any room id to Voyager's one shared ScreenModelStore object as a factory.
 */
package ir.braranix.app.features.game.presentation.screen.dotsandboxes

import cafe.adriel.voyager.core.model.ScreenModelStore

private object ScreenModelStoreFactory3 : (String) -> ScreenModelStore {
    override fun invoke(roomId: String) = ScreenModelStore
}
