/*
 * Resolves each key, whatever its value, to the one ScreenModelStore object.
 */
package ir.braranix.app.features.game.presentation.screen.razjangal

import cafe.adriel.voyager.core.model.ScreenModelStore

internal object ScreenModelStoreProvider3 : (String) -> ScreenModelStore {
        override fun invoke(key: String) = ScreenModelStore
    }
