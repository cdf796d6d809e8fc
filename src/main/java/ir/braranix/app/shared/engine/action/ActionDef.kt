/*
 * Describes, as plain serializable data with no behaviour, the closed set of actions the engine
 * can express; each variant refers to players, pieces, decks, items or counters by string id.
 * Because the base is a sealed @Serializable class, kotlinx.serialization encodes each variant
 * polymorphically with a type discriminator. Defaulted fields may be left out of the input.
 */
package ir.braranix.app.shared.engine.action

import ir.braranix.app.shared.engine.event.Visibility
import kotlinx.serialization.Serializable
import kotlinx.serialization.json.JsonObject

@Serializable
sealed class ActionDef {

    /**
     * Only pieceId and nodeId are required; mode falls back to WALK and triggerDestination to
     * false.
     */
    @Serializable
    data class MoveTo(
        val pieceId: String,
        val nodeId: String,
        val mode: MoveMode = MoveMode.WALK,
        val triggerDestination: Boolean = false,
    ) : ActionDef()

    @Serializable
    data class MoveBy(
        val pieceId: String,
        val steps: Int,
    ) : ActionDef()

    @Serializable
    data class DrawCard(
        val playerId: String,
        val deckId: String,
        val visibility: Visibility,
    ) : ActionDef()

    @Serializable
    data class GiveItem(
        val playerId: String,
        val itemId: String,
        val visibility: Visibility,
    ) : ActionDef()

    @Serializable
    data class TakeItem(
        val playerId: String,
        val itemId: String,
    ) : ActionDef()

    /**
     * delta is signed, and onInsufficient defaults to CLAMP_TO_ZERO when omitted.
     */
    @Serializable
    data class ChangeCounter(
        val playerId: String,
        val key: String,
        val delta: Int,
        val onInsufficient: InsufficientPolicy = InsufficientPolicy.CLAMP_TO_ZERO,
    ) : ActionDef()

    @Serializable
    data class TransferCounter(
        val fromPlayerId: String,
        val toPlayerId: String,
        val key: String,
        val amount: Int,
    ) : ActionDef()

    @Serializable
    data class Reveal(
        val playerId: String,
        val contentRef: String,
        val visibility: Visibility,
    ) : ActionDef()

    /**
     * remaining nests further ActionDef values inside this one, recursively, and is empty by
     * default.
     */
    @Serializable
    data class RequestChoice(
        val playerId: String,
        val choiceId: String,
        val options: List<String>,
        val remaining: List<ActionDef> = emptyList(),
    ) : ActionDef()

    @Serializable
    data class SkipTurns(
        val playerId: String,
        val turns: Int,
    ) : ActionDef()

    /**
     * turns defaults to 0 when absent.
     */
    @Serializable
    data class SetStatus(
        val playerId: String,
        val status: PlayerStatusKind,
        val turns: Int = 0,
    ) : ActionDef()

    /**
     * params is an arbitrary JsonObject that is carried as-is, uninterpreted here.
     */
    @Serializable
    data class Custom(
        val handler: String,
        val params: JsonObject,
    ) : ActionDef()
}
