/*
 * Pairs two float offsets, dx and dy, as an immutable serializable value.
 */
package ir.braranix.app.shared.engine.board

import kotlinx.serialization.Serializable

/**
 * kotlinx.serialization generates an encoder and decoder covering both fields.
 */
@Serializable
data class SlotOffset( val dx: Float,  val dy: Float)
