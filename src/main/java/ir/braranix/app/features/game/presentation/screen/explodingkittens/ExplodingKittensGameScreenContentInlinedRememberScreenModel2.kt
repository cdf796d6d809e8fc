/*
 * A function object that returns Voyager's ScreenModelStore singleton whatever string argument it
 * receives.
 */
package ir.braranix.app.features.game.presentation.screen.explodingkittens

import cafe.adriel.voyager.core.model.ScreenModelStore

object ExplodingKittensGameScreenContentInlinedRememberScreenModel2: (String) -> ScreenModelStore{override fun invoke(it:String):ScreenModelStore=ScreenModelStore}
