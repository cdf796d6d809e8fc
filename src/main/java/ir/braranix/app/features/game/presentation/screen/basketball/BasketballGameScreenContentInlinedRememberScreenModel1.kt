package ir.braranix.app.features.game.presentation.screen.basketball

import cafe.adriel.voyager.core.model.ScreenModelStore

/**
 * Resolves the screen-model store for a key; every key maps to the shared store.
 */
object BasketballGameScreenContentInlinedRememberScreenModel1 : (String) -> ScreenModelStore {
    /**
     * The key is never read; the ScreenModelStore object itself is returned, with no lookup.
     */
    override fun invoke(key: String): ScreenModelStore =
        ScreenModelStore
}
