/*
 * Serializable value holding one deck's card IDs and discarded card IDs.
 */
package ir.braranix.app.shared.engine.state

import kotlinx.serialization.Serializable

/**
 * Input without discardIds decodes with an empty discard list.
 */
@Serializable
data class DeckState(
    val id: String,
    val cardIds: List<String>,
    val discardIds: List<String> = emptyList()
)
