/*
 * Serializable enum with two policies: clamp to zero, or fail.
 */
package ir.braranix.app.shared.engine.action

import kotlinx.serialization.Serializable

@Serializable
enum class InsufficientPolicy { CLAMP_TO_ZERO, FAIL }
