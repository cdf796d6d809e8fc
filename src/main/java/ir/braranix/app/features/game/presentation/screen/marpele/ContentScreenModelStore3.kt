package ir.braranix.app.features.game.presentation.screen.marpele

import cafe.adriel.voyager.core.model.ScreenModelStore

/** Store lookup used when remembering the screen model. */
private val ContentScreenModelStore: (String) -> ScreenModelStore = { _ -> ScreenModelStore }
