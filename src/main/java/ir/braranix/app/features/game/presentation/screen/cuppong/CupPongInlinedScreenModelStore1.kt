/*
 * Maps every key string to the same ScreenModelStore object; the key is ignored.
 */
package ir.braranix.app.features.game.presentation.screen.cuppong

import cafe.adriel.voyager.core.model.ScreenModelStore

private object CupPongInlinedScreenModelStore1 : (String) -> ScreenModelStore {
    override fun invoke(key: String) = ScreenModelStore
}
