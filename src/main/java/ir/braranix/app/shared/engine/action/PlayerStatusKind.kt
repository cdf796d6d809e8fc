/*
 * Serializable enum of the five status kinds a player can have.
 */
package ir.braranix.app.shared.engine.action

import kotlinx.serialization.Serializable

@Serializable
enum class PlayerStatusKind { PLAYING, SKIPPING, JAILED, LEFT, FINISHED }
