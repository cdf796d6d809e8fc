/*
 * Function object that ignores its key argument and returns the ScreenModelStore object.
 */
package ir.braranix.app.features.game.presentation.screen.soccer

import cafe.adriel.voyager.core.model.ScreenModelStore

private object ScreenModelKey1 : Function1<String, ScreenModelStore> {
    override fun invoke(key: String): ScreenModelStore = ScreenModelStore
}
