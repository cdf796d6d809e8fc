package ir.braranix.app.shared.engine.games.soccer

/** A named set of starting spots for a team's pieces. */
data class Formation(
    val id: String,
    /** Whether this is an attacking formation. */
    val attacking: Boolean,
    /** Piece spots, in slot order. */
    val spots: List<Pair<Int, Int>>,
)
