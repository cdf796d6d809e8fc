package ir.braranix.app.features.game.presentation.screen.cuppong

import ir.braranix.app.shared.engine.games.cuppong.Cup

/** A cup that came down, with the [rack] it belonged to. */
data class PoppedCup(val cup: Cup, val at: Long, val rack: Int)
