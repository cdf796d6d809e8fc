package ir.braranix.app.shared.engine.games.cuppong

/**
 * One flying ball and the cups it can hit. Mutable: call [launch], then
 * [step] until the outcome is no longer [ThrowOutcome.Flying].
 */
class CupPongWorld(private val cups: List<Cup>) {
    private var px = Fx.REST_X
    private var py = Fx.REST_Y
    private var pz = Fx.REST_Z
    private var vx = 0L
    private var vy = 0L
    private var vz = 0L
    private var ticks = 0
    private var restingTicks = 0
    var tableBounceCount = 0
        private set
    var cupHitCount = 0
        private set

    fun launch(t: Throw) {
        px = t.startX
        py = Fx.REST_Y
        pz = t.startZ
        vx = t.vx
        vy = t.vy
        vz = t.vz
        ticks = 0
        restingTicks = 0
        tableBounceCount = 0
        cupHitCount = 0
    }

    val x: Float get() = px / 65536f
    val y: Float get() = py / 65536f
    val z: Float get() = pz / 65536f

    /** Exact fixed-point pose; x/y/z are a render view. */
    fun exactPosition(): Triple<Long, Long, Long> = Triple(px, py, pz)

    /** Advance one fixed tick. Returns how the flight resolved, or [ThrowOutcome.Flying] to keep flying. */
    fun step(): ThrowOutcome {
        ticks += 1
        // Velocity is updated before position (semi-implicit Euler); reordering these changes
        // every trajectory.
        vy -= Fx.GRAVITY_PER_TICK

        // Velocities are fx per second; division by 240 truncates, so speeds under 240 fx (about
        // 0.004 m/s) do not move the ball.
        px += vx / TICKS_PER_SECOND
        py += vy / TICKS_PER_SECOND
        pz += vz / TICKS_PER_SECOND

        // Table bounce: only inside the playing surface dimensions.
        val r = Fx.BALL_RADIUS
        val onTableXZ =
            abs(px) <= Fx.TABLE_HALF_WIDTH && pz in 0..Fx.TABLE_LENGTH
        // Requiring vy < 0 keeps a ball that is rising after a bounce from being snapped again.
        if (onTableXZ && py < r && vy < 0) {
            py = r
            // Each bounce keeps 72% of the vertical speed and 97% of the horizontal.
            vy = -vy * 72 / 100
            vx = vx * 97 / 100
            vz = vz * 97 / 100
            // 32768 is 0.5 m/s; slower bounces are zeroed and not counted.
            if (abs(vy) < 32768) vy = 0 else tableBounceCount += 1
        }

        // Cup collisions: ball center vs each cup's tapered cylinder.
        for (cup in cups) {
            // The first cup in list order that catches the ball wins, and scoring skips the settle
            // checks.
            if (collideCup(cup)) return ThrowOutcome.Scored(cup.id)
        }

        // Settle conditions.
        val moving = vx * vx + vz * vz >= (FP / 5).let { it * it }
        // Resting means within 65 fx (about 1 mm) of table contact, |vy| under 655 (about 0.01
        // m/s), and not moving.
        restingTicks = if (onTableXZ && py <= r + 65 && abs(vy) < 655 && !moving) {
            restingTicks + 1
        } else 0
        // Off means more than 1 m below the table, more than 1 m past either end, or beyond three
        // half-widths sideways.
        val offTable = py < -FP ||
            (pz > Fx.TABLE_LENGTH + FP) ||
            (pz < -FP) ||
            (abs(px) > Fx.TABLE_HALF_WIDTH * 3)
        if (restingTicks > MAX_RESTING_TICKS || offTable || ticks > MAX_TICKS) {
            return ThrowOutcome.Missed
        }
        return ThrowOutcome.Flying
    }

    /** True when the ball has dropped into [cup]; otherwise resolves rim and wall contact. */
    private fun collideCup(cup: Cup): Boolean {
        val h = Fx.CUP_HEIGHT
        val rTop = Fx.CUP_TOP_RADIUS
        val rBottom = Fx.CUP_BOTTOM_RADIUS
        val r = Fx.BALL_RADIUS
        val dx = px - cup.xFx
        val dz = pz - cup.zFx
        val horizontal = isqrt(dx * dx + dz * dz)
        // Quick broad-phase reject: outside the widest extent of the cup.
        if (py > h + r + 3276 || horizontal > rTop + r + 3276) return false
        // Unit horizontal direction from cup axis to ball.
        val ux = if (horizontal > 0) dx * FP / horizontal else FP
        val uz = if (horizontal > 0) dz * FP / horizontal else 0L
        val rim = rTop
        // Closest point on the rim circle to the ball.
        val overRimX = cup.xFx + (ux * rim / FP)
        val overRimY = h
        val overRimZ = cup.zFx + (uz * rim / FP)
        val rx = px - overRimX
        val ry = py - overRimY
        val rz = pz - overRimZ
        val distRim = isqrt(rx * rx + ry * ry + rz * rz)
        // distRim > 0 guards the divisions below.
        if (distRim < r && distRim > 0) {
            // Contact with the rim: the normal speed is reflected keeping 55%
            // of it, and the ball is pushed out to touching distance.
            val nx = rx * FP / distRim
            val ny = ry * FP / distRim
            val nz = rz * FP / distRim
            // A negative vn means the ball is moving into the rim.
            val vn = (vx * nx + vy * ny + vz * nz) / FP
            if (vn < 0) {
                val j = vn * 155 / 100
                vx -= j * nx / FP
                vy -= j * ny / FP
                vz -= j * nz / FP
                // tangential friction off the lip
                vx = vx * 94 / 100
                vz = vz * 94 / 100
                if (-vn > FP / 8) cupHitCount += 1
            }
            // The ball is pushed out to touching distance even when it is already moving away.
            px = overRimX + nx * r / FP
            py = overRimY + ny * r / FP
            pz = overRimZ + nz * r / FP
            return false
        }
        if (py >= h) return false // above the rim and clear of it
        // Wall radius tapers linearly with height: 0.12 m at py = 0, 0.17 m at the rim, 0.145 m
        // halfway up.
        val wall = rBottom + ((rTop - rBottom) * max(py, 0) / h)
        // Scoring needs the center 0.4 ball radius (0.02 m) inside the wall; halfway up, that
        // means horizontal < 0.125 m.
        if (horizontal < wall - (4L * r / 10)) {
            return true
        }
        val surface = wall + r
        // A ball anywhere in this band is placed on the outer surface at wall + r.
        if (horizontal < surface) {
            val vOut = (vx * ux + vz * uz) / FP // horizontal velocity along out-normal (rim dir)
            if (vOut < 0) {
                // This keeps 45% of the inward speed, reflected outward.
                val j = vOut * 145 / 100
                vx -= j * ux / FP
                vz -= j * uz / FP
                if (-vOut > FP / 8) cupHitCount += 1
            }
            px = cup.xFx + ux * surface / FP
            pz = cup.zFx + uz * surface / FP
        }
        return false
    }

    private companion object {
        /** 0.4 s at 240 Hz of consecutive resting ticks ends the throw. */
        const val MAX_RESTING_TICKS = 96
        /**
         * 1440 ticks; step returns Missed from tick 1441.
         */
        const val MAX_TICKS = 240 * 6 // 6 s cutoff for stragglers / wild throws
    }
}
