/*
 * Ignores the key and always returns the shared ScreenModelStore object, acting as a key-to-store
 * function.
 */
package ir.braranix.app.features.game.presentation.screen.mench

import cafe.adriel.voyager.core.model.ScreenModelStore

object MenchGameScreenContentRememberScreenModel3 : (String) -> ScreenModelStore {
    override fun invoke(key: String): ScreenModelStore = ScreenModelStore
}
