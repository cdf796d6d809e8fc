package ir.braranix.app.shared.engine.games.soccer

/**
 * isPass reads only PIECE_BALL events and their body.
 */
data class SoccerSimEvent(
    val tick: Int,
    val kind: SoccerContact,
    val strength: Int,          // شدت برخورد
    val body: Int,              // شاخص مهرهٔ درگیر
)
