package ir.braranix.app.shared.engine.ruleset

import kotlinx.serialization.Serializable

/**
 * Command — a player request sent to the engine.
 *
 * Serialisable as a sealed hierarchy, carrying only IDs and values.
 */
@Serializable
sealed class Command {

    /** Roll for the current turn. */
    @Serializable
    data object Roll : Command()

    /** Select the piece identified by [pieceId]. */
    @Serializable
    data class SelectPiece(val pieceId: String) : Command()

    /** Choose option [optionId] of the pending choice [choiceId]. */
    @Serializable
    data class ChooseOption(val choiceId: String, val optionId: String) : Command()

    /** Choose a path by its [pathIndex]. */
    @Serializable
    data class ChoosePath(val pathIndex: Int) : Command()

    /** End the current turn. */
    @Serializable
    data object EndTurn : Command()
}
