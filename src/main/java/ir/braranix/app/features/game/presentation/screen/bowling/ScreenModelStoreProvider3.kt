/*
 * Maps every key string to the same ScreenModelStore object, without using the key at all.
 */
package ir.braranix.app.features.game.presentation.screen.bowling

import cafe.adriel.voyager.core.model.ScreenModelStore

private object ScreenModelStoreProvider3 : (String) -> ScreenModelStore {
    override fun invoke(key: String): ScreenModelStore = ScreenModelStore
}
