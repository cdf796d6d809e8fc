/*
 * Pairs a Command with an optional display label, and can be serialized.
 */
package ir.braranix.app.shared.engine.ruleset

import kotlinx.serialization.Serializable

@Serializable
data class CommandSpec(val command: Command, val label: String? = null)
