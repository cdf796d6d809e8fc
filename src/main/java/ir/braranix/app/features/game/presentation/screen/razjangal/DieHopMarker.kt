/*
 * Pairs a board node with a step count and an optional path-choice command.
 */
package ir.braranix.app.features.game.presentation.screen.razjangal

import ir.braranix.app.shared.engine.ruleset.Command

internal data class DieHopMarker(
    val nodeId: String,
    val steps: Int,
    val command: Command.ChoosePath? = null,
)
