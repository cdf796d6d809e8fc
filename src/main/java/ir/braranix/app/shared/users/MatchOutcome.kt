package ir.braranix.app.shared.users

import kotlinx.serialization.Serializable

// Result of one match.
@Serializable
enum class MatchOutcome { WIN, LOSS, DRAW }
