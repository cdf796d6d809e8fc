/*
 * Serializable pairing of required board logic with an optional layout defaulting to null.
 */
package ir.braranix.app.shared.engine.board

import kotlinx.serialization.Serializable

@Serializable
data class BoardDefinition(
    val logic: BoardLogic,
    val layout: BoardLayout? = null,
)
