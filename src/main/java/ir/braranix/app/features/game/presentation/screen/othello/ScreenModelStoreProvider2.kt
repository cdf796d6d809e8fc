package ir.braranix.app.features.game.presentation.screen.othello

import cafe.adriel.voyager.core.model.ScreenModelStore

/** Resolves the shared [ScreenModelStore] for any screen model key. */
object ScreenModelStoreProvider2 : Function1<String, ScreenModelStore> {
    /**
     * The key is ignored; every key resolves to the same ScreenModelStore object.
     */
    override fun invoke(key: String): ScreenModelStore = ScreenModelStore
}
