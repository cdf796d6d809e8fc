package ir.braranix.app.shared.engine.games.soccer

import ir.braranix.app.shared.engine.games.cuppong.isqrt
import ir.braranix.app.shared.engine.rng.Rng
import ir.braranix.app.shared.engine.ruleset.Command

/**
 * Deterministic soccer AI: enumerate a bounded set of candidate shots, roll each out through
 * [simulateShot], score the outcome, pick the best, then add an accuracy-dependent direction
 * jitter drawn from [Rng] and return it as a `shot` command.
 */
object SoccerAi {

    /** Score bonus for a shot that counts as a pass. */
    private const val PASS_BONUS = 250L

    /** Force ratios (per mille of [SFx.MAX_SPEED]) tried along each direction. */
    private val POWERS = intArrayOf(450, 700, 1000)

    /**
     * Tries every own piece (6) × 4 aim points × 3 powers, so up to 72 rollouts. Accuracy runs
     * from 0 to 1000, with 1000 adding no jitter.
     */
    fun choose(
        x: LongArray,
        y: LongArray,
        seat: Int,
        accuracy: Int,
        rng: Rng,
        goalsCount: Boolean = true,
    ): Command.ChooseOption {
        // Seat 0 attacks the goal at LENGTH, seat 1 the goal at 0.
        val target = if (seat == 0) SFx.LENGTH else 0L
        val goalX = SFx.WIDTH / 2
        // Fallback shot if no candidate is tried.
        var best = SoccerCodec.encode(0, 0, 500)
        // Starting at MIN_VALUE makes the first simulated candidate win, however badly it scores.
        var bestScore = Long.MIN_VALUE
        for (slot in 0 until SoccerConfig.PIECES_PER_TEAM) {
            val piece = SoccerConfig.pieceIndex(seat, slot)
            for ((gx, gy) in aimPoints(x, y, piece, goalX, target)) {
                val dx = gx - x[piece]
                val dy = gy - y[piece]
                val d = isqrt(dx * dx + dy * dy)
                // Skips aim points closer than a piece radius. This also rules out d = 0 in the
                // divisions below.
                if (d < SFx.PIECE_R) continue
                for (powerPermille in POWERS) {
                    // The resulting flick has magnitude of about powerPermille, so it stays within
                    // the codec's ±1500 and above MIN_POWER.
                    val dxP = (dx * powerPermille / d).toInt()
                    val dyP = (dy * powerPermille / d).toInt()
                    // Up to rounding, this matches DecodedShot.velocity, because no power here
                    // exceeds 1000 per mille.
                    val vx = dxP * SFx.MAX_SPEED / 1000
                    val vy = dyP * SFx.MAX_SPEED / 1000
                    val r = simulateShot(x, y, piece, vx, vy)
                    val pass = if (isPass(r.events, seat, piece)) PASS_BONUS else 0L
                    val score = score(r, seat, SoccerConfig.BALL, goalsCount) + pass
                    // A strict > keeps the earliest candidate on ties (slot, then aim point, then
                    // power), so the choice is deterministic.
                    if (score > bestScore) {
                        bestScore = score
                        best = SoccerCodec.encode(slot, dxP, dyP)
                    }
                }
            }
        }
        return jitter(best, accuracy, rng)
    }

    /**
     * Candidate aim points: the ball itself, the contact spot behind the ball on the line from the
     * goal target through the ball, and that spot shifted one piece radius to either side.
     */
    private fun aimPoints(
        x: LongArray,
        y: LongArray,
        body: Int,
        goalX: Long,
        attackY: Long,
    ): List<Pair<Long, Long>> {
        val bx = x[SoccerConfig.BALL]
        val by = y[SoccerConfig.BALL]
        val tx = goalX - bx
        val ty = attackY - by
        val d = isqrt(tx * tx + ty * ty).coerceAtLeast(1L)
        val contact = SFx.BALL_R + SFx.PIECE_R
        // This spot lies BALL_R + PIECE_R behind the ball, where a piece just touches it.
        val dribble = (bx - tx * contact / d) to (by - ty * contact / d)
        return listOf(
            bx to by,
            dribble,                                    // behind the ball, in line with the goal
            dribble.first - SFx.PIECE_R to dribble.second,
            dribble.first + SFx.PIECE_R to dribble.second,
        )
    }

    /**
     * A goal for the seat beats any position and a conceded goal is worst; when goals don't count
     * any goal is penalized. Otherwise the shot is graded by how far upfield the ball was left.
     */
    private fun score(r: SoccerShotResult, seat: Int, ball: Int, goalsCount: Boolean): Long = when {
        // This check must come first, or a goal would be scored as ±1,000,000 even when goals
        // don't count.
        r.goalBy != null && !goalsCount -> -50_000L
        r.goalBy == seat -> 1_000_000L    // goal for me
        r.goalBy != null -> -1_000_000L   // conceded
        else -> {
            val ballY = r.y[ball]
            val depth = if (seat == 0) ballY else SFx.LENGTH - ballY
            // Q16.16 converted to hundredths of a metre; e.g. ball 3.2 m upfield scores 320, at
            // most 640.
            depth * 100L / 65_536L
        }
    }

    /** Accuracy-dependent direction error drawn from [rng]; the shot's magnitude is kept. */
    private fun jitter(cmd: Command.ChooseOption, accuracy: Int, rng: Rng): Command.ChooseOption {
        // An undecodable id is returned unchanged.
        val shot = SoccerCodec.decode(cmd.optionId) ?: return cmd
        // Accuracy 1000 gives 0, so there is no jitter. Accuracy 0 gives ±125.
        val maxDeg = ((1000 - accuracy.coerceIn(0, 1000)) / 8)
        if (maxDeg <= 0) return cmd
        val deg = rng.nextInt(-maxDeg, maxDeg + 1)
        // Linear small-angle rotation of (dxP, dyP) by deg/1000, then rescale to the old magnitude.
        val mag = isqrt(shot.dxPermille.toLong() * shot.dxPermille + shot.dyPermille.toLong() * shot.dyPermille)
            .coerceAtLeast(1L)
        var nx = shot.dxPermille - shot.dyPermille * deg / 1000
        var ny = shot.dyPermille + shot.dxPermille * deg / 1000
        val nm = isqrt(nx.toLong() * nx + ny.toLong() * ny).coerceAtLeast(1L)
        nx = (nx * mag / nm).toInt()
        ny = (ny * mag / nm).toInt()
        return SoccerCodec.encode(shot.piece, nx, ny)
    }
}
