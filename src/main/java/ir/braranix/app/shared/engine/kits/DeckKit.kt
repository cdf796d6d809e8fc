package ir.braranix.app.shared.engine.kits

import ir.braranix.app.shared.engine.rng.Rng
import ir.braranix.app.shared.engine.state.DeckState

/**
 * DeckKit — ordered draw piles, shuffle, discard, reshuffle.
 *
 * Pure object/functions. Impls own card defs, rules and text; kit only tracks
 * ORDER. All randomness flows through the supplied [Rng].
 */
object DeckKit {

    /** Shuffles a deck with the given RNG. Pure (caller reassigns). */
    fun shuffled(deck: DeckState, rng: Rng): DeckState =
        deck.copy(cardIds = rng.shuffled(deck.cardIds))

    /**
     * Draws the top card. Returns the card id (or null if the draw pile is
     * empty) and the NEW deck state with that card removed.
     */
    fun draw(deck: DeckState): Pair<String?, DeckState> {
        // An empty draw pile returns the same deck and never reshuffles discards; the caller must
        // call reshuffleDiscard and draw again.
        val top = deck.cardIds.firstOrNull() ?: return null to deck
        // The first element is the top card. The discard pile is unchanged.
        val newDeck = deck.copy(cardIds = deck.cardIds.drop(1))
        return top to newDeck
    }

    /** Moves a card to the discard pile. Pure (caller reassigns). */
    fun discard(deck: DeckState, cardId: String): DeckState =
        deck.copy(discardIds = deck.discardIds + cardId)

    /**
     * Moves the discard pile into the draw pile and shuffles the combined
     * pile. Discard is cleared.
     */
    fun reshuffleDiscard(deck: DeckState, rng: Rng): DeckState =
        deck.copy(
            cardIds = rng.shuffled(deck.cardIds + deck.discardIds),
            discardIds = emptyList(),
        )
}
