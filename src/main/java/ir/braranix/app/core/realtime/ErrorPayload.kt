/*
 * Serializable error record; roomId defaults to null, so decoded input may omit it.
 */
package ir.braranix.app.core.realtime

import kotlinx.serialization.Serializable

@Serializable
internal data class ErrorPayload(
  val code: String,
  val messageFa: String,
  val roomId: String? = null,
)
