/*
 * Serializable enum of three movement modes: walk, jump and teleport.
 */
package ir.braranix.app.shared.engine.action

import kotlinx.serialization.Serializable

@Serializable
enum class MoveMode { WALK, JUMP, TELEPORT }
