package ir.braranix.app.shared.engine.games.soccer

/** Soccer layout constants and the physics dimensions read back as floats. */
object SoccerConfig {
    const val PIECES_PER_TEAM = 6
    /**
     * Both teams' 12 pieces, the ball, and four further bodies.
     */
    const val BODY_COUNT = 17
    /**
     * The ball's index comes right after both teams' pieces.
     */
    const val BALL = 12
    /** Pitch dimensions in metres. */
    val WIDTH = SFx.WIDTH / 65536f
    val LENGTH = SFx.LENGTH / 65536f
    val GOAL_HALF = SFx.GOAL_HALF / 65536f
    val PIECE_RADIUS = SFx.PIECE_R / 65536f
    val BALL_RADIUS = SFx.BALL_R / 65536f
    val POST_RADIUS = SFx.POST_R / 65536f
    val MAX_SPEED = SFx.MAX_SPEED / 65536f
    const val TICKS_PER_SECOND = 240

    /** A seat's pieces are the indices [seat * PIECES_PER_TEAM, (seat + 1) * PIECES_PER_TEAM). */
    fun pieceIndex(seat: Int, slot: Int): Int = seat * PIECES_PER_TEAM + slot
    fun isPiece(body: Int): Boolean = body in 0 until 2 * PIECES_PER_TEAM
    /**
     * Only meaningful for pieces; the ball (12) would report seat 1.
     */
    fun seatOf(body: Int): Int = if (body < PIECES_PER_TEAM) 0 else 1
}
