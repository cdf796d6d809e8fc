/*
 * Represents what engine state is waiting for: nothing, one player's roll, or one player's pick
 * among listed options, all serializable as one sealed hierarchy.
 */
package ir.braranix.app.shared.engine.state

import ir.braranix.app.shared.engine.action.ActionDef
import kotlinx.serialization.Serializable

@Serializable
sealed class Awaiting {
    @Serializable
    data object None : Awaiting()

    @Serializable
    data class Roll(
        val playerId: String
    ) : Awaiting()

    /**
     * Because pendingActions defaults to an empty list, it may be omitted both in constructors and
     * in serialized input.
     */
    @Serializable
    data class Choice(
        val playerId: String,
        val choiceId: String,
        val options: List<String>,
        val pendingActions: List<ActionDef> = emptyList()
    ) : Awaiting()
}
