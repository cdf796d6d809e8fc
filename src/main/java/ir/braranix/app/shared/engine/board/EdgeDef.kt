/*
 * Serializable edge between two string endpoints; it is directed unless set otherwise.
 */
package ir.braranix.app.shared.engine.board

import kotlinx.serialization.Serializable

@Serializable
data class EdgeDef(
    val from: String,
    val to: String,
    val directed: Boolean = true
)
