package ir.braranix.app.shared.engine.games.soccer

import ir.braranix.app.shared.engine.games.cuppong.isqrt

/** Integer 2D multi-body solver: pieces 0..11, the ball (12) and the four goal posts (13..16). */
class SoccerSim(startX: LongArray, startY: LongArray) {
    val x = LongArray(SoccerConfig.BODY_COUNT); val y = LongArray(SoccerConfig.BODY_COUNT)
    private val vx = LongArray(SoccerConfig.BODY_COUNT); private val vy = LongArray(SoccerConfig.BODY_COUNT)
    private val radius = LongArray(SoccerConfig.BODY_COUNT); private val invMass = LongArray(SoccerConfig.BODY_COUNT)
    val events = ArrayList<SoccerSimEvent>()
    var tick = 0; private set

    init {
        // Only the first 13 start positions are used; any extra entries are ignored.
        require(startX.size >= 13 && startY.size >= 13)
        for (i in 0 until 13) {
            x[i] = startX[i]; y[i] = startY[i]
            radius[i] = if (i == SoccerConfig.BALL) SFx.BALL_R else SFx.PIECE_R
            invMass[i] = if (i == SoccerConfig.BALL) SFx.BALL_INV_MASS else SFx.PIECE_INV_MASS
        }
        val cx = SFx.WIDTH / 2L
        val posts = longArrayOf(cx - SFx.GOAL_HALF, 0L, cx + SFx.GOAL_HALF, 0L,
            cx - SFx.GOAL_HALF, SFx.LENGTH, cx + SFx.GOAL_HALF, SFx.LENGTH)
        for (p in 0 until 4) {
            x[13 + p] = posts[p * 2]; y[13 + p] = posts[p * 2 + 1]
            // Inverse mass 0 makes the posts immovable in collide.
            radius[13 + p] = SFx.POST_R; invMass[13 + p] = 0L
        }
    }

    /** Sets one piece's velocity and records it as the shooter. */
    fun kick(piece: Int, kvx: Long, kvy: Long) { shooter = piece; vx[piece] = kvx; vy[piece] = kvy }
    private var shooter = -1              // piece kicked this turn, or -1
    /* sticky ball state */
    private var glue = -1                 // disc index currently glued to the ball, or -1
    private var glueX = 0L; private var glueY = 0L   // ball offset relative to the carrier
    private var stickyBody = -1           // last body the ball stuck to, or -1
    private var ownToucher = -1           // last shooter's teammate that touched the ball, or -1
    var goalBy: Int? = null; private set  // seat that scored
    private var netTicks = 0            // ticks since goal; the net ceremony lasts at most 480 ticks
    /* swing: the carrier circles the ball to line it up with the goal */
    private var swingActive = false
    private var swingDone = false
    private var swingDisc = -1
    private var swingTick = 0
    private var swingTotal = 1
    private var swingBallX = 0L; private var swingBallY = 0L
    private var swingPx = LongArray(0); private var swingPy = LongArray(0)

    fun isMoving(): Boolean {
        val s = SFx.STOP_SPEED * SFx.STOP_SPEED
        for (i in 0 until 13) if (vx[i] * vx[i] + vy[i] * vy[i] > s) return true
        return false
    }

    fun step(): Boolean {
        // After a goal, every step only runs the net ceremony.
        if (goalBy != null) return stepNet()
        // Positions advance by velocity / 240 per tick, truncated toward zero, so a component
        // below 240 in magnitude moves nothing.
        tick++
        for (i in 0 until 13) { x[i] += vx[i] / S_TICKS_PER_SECOND; y[i] += vy[i] / S_TICKS_PER_SECOND }
        val cx = SFx.WIDTH / 2L
        val ball = SoccerConfig.BALL; val bx = x[ball]; val by = y[ball]
        // Goal checks run before the wall clamps, which let the ball through only inside the
        // mouth.
        if (bx > cx - SFx.GOAL_HALF && bx < cx + SFx.GOAL_HALF) {
            if (by < -SFx.BALL_R) return startGoal(seat = 1)
            if (by > SFx.LENGTH + SFx.BALL_R) return startGoal(seat = 0)
        }
        for (i in 0 until 13) wallBounce(i)
        for (i in 0 until 13) {
            // j runs over the posts but i does not, so posts are never tested against each other.
            for (j in i + 1 until SoccerConfig.BODY_COUNT) collide(i, j)
        }
        /* sticky ball: the ball rides rigidly on its carrier. The carry is clamped to the field
           walls, but the goal mouth is open, so the carrier can run the ball into the net. */
        if (glue >= 0) {
            // Applied after the collisions, so the rigid offset overrides whatever contact
            // resolution did to the ball.
            x[ball] = x[glue] + glueX; y[ball] = y[glue] + glueY
            vx[ball] = vx[glue]; vy[ball] = vy[glue]
            val r = radius[ball]
            var cxd = 0L; var cyd = 0L
            // Whatever correction keeps the ball off a wall is applied to the carrier too, so the
            // offset between them is preserved.
            if (x[ball] < r) cxd = r - x[ball] else if (x[ball] > SFx.WIDTH - r) cxd = (SFx.WIDTH - r) - x[ball]
            val inMouth = x[ball] > cx - SFx.GOAL_HALF && x[ball] < cx + SFx.GOAL_HALF
            if (!inMouth) {
                if (y[ball] < r) cyd = r - y[ball] else if (y[ball] > SFx.LENGTH - r) cyd = (SFx.LENGTH - r) - y[ball]
            }
            x[ball] += cxd; y[ball] += cyd; x[glue] += cxd; y[glue] += cyd   // slide against the obstacle
        }
        if (swingActive) stepSwing()
        /* damping; the swinging disc follows its path undamped */
        for (i in 0 until 13) {
            if (!swingActive || i != swingDisc) {
                val d = if (i == ball) SFx.BALL_DAMP else SFx.PIECE_DAMP
                vx[i] = vx[i] * d / 10000L
                vy[i] = vy[i] * d / 10000L
            }
        }
        // While swinging, the turn continues even if nothing else moves, capped at 6000 ticks.
        if (swingActive) return tick < 6000
        // Once everything is below STOP_SPEED, all velocities are snapped to exactly zero.
        if (!isMoving()) {
            for (i in 0 until 13) { vx[i] = 0L; vy[i] = 0L }
            // swingDone allows at most one swing per simulation.
            if (beginSwing()) {
                stepSwingStart()
                return true
            }
            return false
        }
        return tick < 6000
    }

    private fun insidePitch(px: Long, py: Long, r: Long): Boolean =
        px >= r && px <= SFx.WIDTH - r && py >= r && py <= SFx.LENGTH - r

    /* Once play has stopped with the ball glued next to its carrier, the carrier swings around
       the ball (15° steps, the shorter way) to the ball's far side from the goal the shooter
       attacks, so the ball lies between it and that goal. */
    private fun beginSwing(): Boolean {
        val g = glue
        if (g < 0 || shooter < 0 || swingDone) return false
        // Radii sum plus 2%. E.g. radii 300 and 200 give 510. The disc must start within 1.5 times
        // this of the ball.
        val reach = (radius[g] + radius[SoccerConfig.BALL]) * 102L / 100L
        val dx = x[g] - x[SoccerConfig.BALL]; val dy = y[g] - y[SoccerConfig.BALL]
        val d2 = dx * dx + dy * dy
        if (isqrt(d2) > 3L * reach / 2L) return false
        val cx = SFx.WIDTH / 2L
        // Seat 0 attacks the end at y = LENGTH and seat 1 the end at y = 0, matching the goal
        // checks in step.
        val goalY = if (SoccerConfig.seatOf(shooter) == 0) SFx.LENGTH else 0L
        val tx = cx - x[SoccerConfig.BALL]; val ty = goalY - y[SoccerConfig.BALL]
        val tLen = isqrt(tx * tx + ty * ty)
        if (tLen == 0L) return false
        // target offset: directly behind the ball, away from the goal
        val backX = -tx * reach / tLen; val backY = -ty * reach / tLen
        val startOffX = dx * reach / isqrt(d2).coerceAtLeast(1L)
        val startOffY = dy * reach / isqrt(d2).coerceAtLeast(1L)
        // the target rotated by the smallest multiple of 15° that keeps the disc on the pitch
        var endX = 0L; var endY = 0L; var found = false
        // k = 0 is tried once, then +k*15° before -k*15°, up to 180°. The first rotated spot where
        // the disc fits inside the pitch wins.
        search@ for (k in 0 until 13) {
            val signs = if (k == 0) intArrayOf(1) else intArrayOf(1, -1)
            for (s in signs) {
                val c = COS15[k].toLong()
                val sn = s.toLong() * SIN15[k]
                val px = x[SoccerConfig.BALL] + (backX * c - backY * sn) / 1000L
                val py = y[SoccerConfig.BALL] + (sn * backX + backY * c) / 1000L
                if (insidePitch(px, py, radius[g])) {
                    endX = px - x[SoccerConfig.BALL]; endY = py - y[SoccerConfig.BALL]; found = true
                    break@search
                }
            }
        }
        if (!found) return false
        // walk 15° steps both ways round the ball; keep the shorter path that stays on the pitch
        var best: Pair<LongArray, LongArray>? = null
        for (dir in intArrayOf(1, -1)) {
            val pathX = ArrayList<Long>(); val pathY = ArrayList<Long>()
            pathX.add(startOffX); pathY.add(startOffY)
            var inside = insidePitch(x[SoccerConfig.BALL] + startOffX, y[SoccerConfig.BALL] + startOffY, radius[g])
            var curY = startOffY
            var curX = startOffX
            var steps = 0
            // The dot product of the current and target offsets is about reach² times the cosine
            // of the angle between them, so this stops once they are within about 15° (cos 15° ≈
            // 0.966). At most 12 steps, which is 180°.
            while (inside && steps < 12 && (curX * endX + curY * endY) * 1000L < 966L * reach * reach) {
                val c = COS15[1]; val sn = SIN15[1]
                val d = dir.toLong()
                val nx = (curX * c - sn * curY * d) / 1000L
                // curY is computed from the old curX, which is why the rotated x is held in nx and
                // only copied into curX after this line.
                curY = (curX * sn * d + curY * c) / 1000L
                pathX.add(nx); pathY.add(curY)
                inside = insidePitch(x[SoccerConfig.BALL] + nx, y[SoccerConfig.BALL] + curY, radius[g])
                steps++
                curX = nx
            }
            // A direction counts only if every step stayed on the pitch. The end offset is always
            // appended, so a path has at least two points. On a tie the first direction (dir = 1)
            // is kept.
            if (inside) {
                pathX.add(endX); pathY.add(endY)
                if (best == null || pathX.size < best.first.size) {
                    best = Pair(pathX.toLongArray(), pathY.toLongArray())
                }
            }
        }
        val chosen = best ?: return false
        swingPx = chosen.first
        swingPy = chosen.second
        swingDisc = g
        swingBallX = x[SoccerConfig.BALL]; swingBallY = y[SoccerConfig.BALL]
        swingTick = 0
        // Five ticks per 15° segment plus 20. E.g. 4 points give 3*5+20 = 35 ticks.
        swingTotal = (swingPx.size - 1) * 5 + 20
        swingActive = true
        // Clearing glue stops the ball riding the disc during the swing. collide skips the
        // disc/ball pair while swingActive.
        glue = -1
        return true
    }

    /** Position of the swinging disc at swing tick [t], interpolated along the path. */
    private fun swingPoint(t: Int): Pair<Long, Long> {
        val n = swingPx.size
        // Progress in thousandths of a segment. E.g. 4 points (3 segments), swingTotal 35, t = 7:
        // p = 7*3*1000/35 = 600, so segment 0 at 60%. At t = swingTotal, seg is clamped to n-2
        // with frac 1000, which lands exactly on the last point.
        val p = t.toLong() * (n - 1) * 1000L / swingTotal
        val seg = (p / 1000L).toInt().coerceAtMost(n - 2)
        val frac = p - seg * 1000L
        val px = swingPx[seg] + (swingPx[seg + 1] - swingPx[seg]) * frac / 1000L
        val py = swingPy[seg] + (swingPy[seg + 1] - swingPy[seg]) * frac / 1000L
        return Pair(swingBallX + px, swingBallY + py)
    }

    private fun stepSwingStart() {
        val (sx, sy) = swingPoint(0)
        x[swingDisc] = sx; y[swingDisc] = sy
        val (nx, ny) = swingPoint(1)
        // Velocity is one tick's displacement times 240, the inverse of the /240 position update.
        // The position itself is set from the path each tick.
        vx[swingDisc] = (nx - sx) * S_TICKS_PER_SECOND; vy[swingDisc] = (ny - sy) * S_TICKS_PER_SECOND
    }

    private fun stepSwing() {
        val (sx, sy) = swingPoint(++swingTick)
        x[swingDisc] = sx; y[swingDisc] = sy
        // The ball is pinned at its pre-swing spot, overriding anything the move or the collisions
        // did this tick.
        x[SoccerConfig.BALL] = swingBallX; y[SoccerConfig.BALL] = swingBallY   // the ball waits in place
        vx[SoccerConfig.BALL] = 0L; vy[SoccerConfig.BALL] = 0L
        if (swingTick >= swingTotal) {
            vx[swingDisc] = 0L; vy[swingDisc] = 0L
            swingActive = false
            swingDone = true
            return
        }
        val (nx, ny) = swingPoint(swingTick + 1)
        vx[swingDisc] = (nx - sx) * S_TICKS_PER_SECOND; vy[swingDisc] = (ny - sy) * S_TICKS_PER_SECOND
    }

    private fun startGoal(seat: Int): Boolean {
        goalBy = seat; events.add(SoccerSimEvent(tick, SoccerContact.GOAL, 1000, SoccerConfig.BALL))
        for (i in 0 until 12) { vx[i] = 0; vy[i] = 0 }   // pieces stop; the ball runs on into the net
        return true
    }

    /** Goal ceremony: the ball runs on into the net and settles, for at most 480 ticks. */
    private fun stepNet(): Boolean {
        tick++; netTicks++
        x[SoccerConfig.BALL] += vx[SoccerConfig.BALL] / S_TICKS_PER_SECOND; y[SoccerConfig.BALL] += vy[SoccerConfig.BALL] / S_TICKS_PER_SECOND
        // side/back stays, framing the net mouth
        val cx = SFx.WIDTH / 2L
        val lo = cx - SFx.GOAL_HALF + SFx.BALL_R
        val hi = cx + SFx.GOAL_HALF - SFx.BALL_R
        if (x[SoccerConfig.BALL] < lo) { x[SoccerConfig.BALL] = lo; if (vx[SoccerConfig.BALL] < 0) vx[SoccerConfig.BALL] = -vx[SoccerConfig.BALL] * SFx.NET_RESTITUTION / SFP }
        else if (x[SoccerConfig.BALL] > hi) { x[SoccerConfig.BALL] = hi; if (vx[SoccerConfig.BALL] > 0) vx[SoccerConfig.BALL] = -vx[SoccerConfig.BALL] * SFx.NET_RESTITUTION / SFP }
        if (goalBy == 1) {   // goal behind y = 0
            val back = -SFx.NET_DEPTH + SFx.BALL_R
            if (y[SoccerConfig.BALL] < back) { y[SoccerConfig.BALL] = back; if (vy[SoccerConfig.BALL] < 0) vy[SoccerConfig.BALL] = -vy[SoccerConfig.BALL] * SFx.NET_RESTITUTION / SFP }
            // The ball may not leave the net through the mouth. Outward velocity is dropped, not
            // reflected.
            if (y[SoccerConfig.BALL] > -SFx.BALL_R) { y[SoccerConfig.BALL] = -SFx.BALL_R; if (vy[SoccerConfig.BALL] > 0) vy[SoccerConfig.BALL] = 0 }
        } else {              // goal behind y = LENGTH
            val back = SFx.LENGTH + SFx.NET_DEPTH - SFx.BALL_R
            if (y[SoccerConfig.BALL] > back) { y[SoccerConfig.BALL] = back; if (vy[SoccerConfig.BALL] > 0) vy[SoccerConfig.BALL] = -vy[SoccerConfig.BALL] * SFx.NET_RESTITUTION / SFP }
            if (y[SoccerConfig.BALL] < SFx.LENGTH + SFx.BALL_R) { y[SoccerConfig.BALL] = SFx.LENGTH + SFx.BALL_R; if (vy[SoccerConfig.BALL] < 0) vy[SoccerConfig.BALL] = 0 }
        }
        vx[SoccerConfig.BALL] = vx[SoccerConfig.BALL] * SFx.NET_DAMP / 10000L
        vy[SoccerConfig.BALL] = vy[SoccerConfig.BALL] * SFx.NET_DAMP / 10000L
        val s = SFx.STOP_SPEED * SFx.STOP_SPEED
        // The ceremony ends when the ball slows to STOP_SPEED or after 480 ticks, whichever comes
        // first.
        if (vx[SoccerConfig.BALL] * vx[SoccerConfig.BALL] + vy[SoccerConfig.BALL] * vy[SoccerConfig.BALL] > s && netTicks < 480) return true
        vx[SoccerConfig.BALL] = 0; vy[SoccerConfig.BALL] = 0; return false
    }

    /* impact speed mapped to 0..1000 relative to MAX_SPEED */
    private fun strengthOf(speed: Long): Int =
        (speed * 1000L / SFx.MAX_SPEED).coerceIn(0L, 1000L).toInt()

    /* walls + the goal mouth: the end walls are open across [cx-GOAL_HALF, cx+GOAL_HALF];
       pieces that enter it are held by the net's sides and back. */
    private fun wallBounce(i: Int) {
        val r = radius[i]; var impact = 0L
        if (x[i] < r) { x[i] = r; if (vx[i] < 0) { impact = maxOf(impact, -vx[i]); vx[i] = -vx[i] * SFx.WALL_RESTITUTION / SFP } }
        else if (x[i] > SFx.WIDTH - r) { x[i] = SFx.WIDTH - r; if (vx[i] > 0) { impact = maxOf(impact, vx[i]); vx[i] = -vx[i] * SFx.WALL_RESTITUTION / SFP } }
        val cx = SFx.WIDTH / 2L
        if (i == SoccerConfig.BALL) {
            val m = cx - SFx.GOAL_HALF; val M = cx + SFx.GOAL_HALF
            // The ball hits the end walls only outside the mouth, edges included. Inside it, it
            // passes to the goal check.
            if (x[i] <= m || x[i] >= M) impact = maxOf(impact, endWalls(i, r, 0L))
        } else {
            // pieces: the mouth's edges and the net depth
            val mr = cx - SFx.GOAL_HALF + r; val Mr = cx + SFx.GOAL_HALF - r
            // beyond the end line a piece is held between the net's side walls
            if (y[i] < 0 || y[i] > SFx.LENGTH) {
                // Beyond an end line a piece is kept between the mouth edges, inset by its radius.
                if (x[i] < mr) { x[i] = mr; if (vx[i] < 0) { impact = maxOf(impact, -vx[i]); vx[i] = -vx[i] * SFx.WALL_RESTITUTION / SFP } }
                else if (x[i] > Mr) { x[i] = Mr; if (vx[i] > 0) { impact = maxOf(impact, vx[i]); vx[i] = -vx[i] * SFx.WALL_RESTITUTION / SFP } }
            }
            val nd = SFx.NET_DEPTH
            // If it is already in the mouth, only the net depth stops its in/out movement.
            if (x[i] in mr..Mr) {
                when {
                    y[i] < -nd + r -> { y[i] = -nd + r; if (vy[i] < 0) { impact = maxOf(impact, -vy[i]); vy[i] = -vy[i] * SFx.WALL_RESTITUTION / SFP } }
                    y[i] > SFx.LENGTH + nd - r -> { y[i] = SFx.LENGTH + nd - r; if (vy[i] > 0) { impact = maxOf(impact, vy[i]); vy[i] = -vy[i] * SFx.WALL_RESTITUTION / SFP } }
                }
            } else impact = maxOf(impact, endWalls(i, r, 0L))
        }
        // Only impacts faster than 4×STOP_SPEED produce an event.
        if (impact > SFx.STOP_SPEED * 4L) events.add(SoccerSimEvent(tick, SoccerContact.WALL, strengthOf(impact), i))
    }

    /* end walls at y = 0 and y = LENGTH; returns the impact speed */
    private fun endWalls(i: Int, r: Long, unused: Long): Long {
        if (y[i] < r) {
            y[i] = r
            val v = vy[i]
            // Returns the incoming speed, not the reflected one.
            if (v < 0) { vy[i] = -v * SFx.WALL_RESTITUTION / SFP; return -v }
        } else if (y[i] > SFx.LENGTH - r) {
            y[i] = SFx.LENGTH - r
            val v = vy[i]
            if (v > 0) { vy[i] = -v * SFx.WALL_RESTITUTION / SFP; return v }
        }
        return 0L
    }

    /* pairwise contact: positional correction plus an impulse along the contact normal.
       A touch by the shooter's teammate can glue the ball to that piece instead. */
    private fun collide(a: Int, b: Int) {
        if (glue >= 0 && a == glue && b == SoccerConfig.BALL) return   // ride it out
        if (swingActive && a == swingDisc && b == SoccerConfig.BALL) return   // the swinging disc passes around the ball
        val dx = x[b] - x[a]; val dy = y[b] - y[a]
        val sr = radius[a] + radius[b]; val d2 = dx * dx + dy * dy
        if (d2 >= sr * sr) return
        val dist = isqrt(d2)
        // fixed-point normal (x65536)
        val nx: Long; val ny: Long
        // Coincident centres get an arbitrary +y normal so the division by dist is avoided.
        if (dist == 0L) { nx = 0L; ny = SFP } else { nx = dx * SFP / dist; ny = dy * SFP / dist }
        val im = invMass[a] + invMass[b]; val pen = sr - dist
        // Overlap is split by inverse mass. Posts, with inverse mass 0, never move.
        x[a] -= pen * nx / SFP * invMass[a] / im; y[a] -= pen * ny / SFP * invMass[a] / im
        x[b] += pen * nx / SFP * invMass[b] / im; y[b] += pen * ny / SFP * invMass[b] / im
        val vU = ((vx[b] - vx[a]) * nx + (vy[b] - vy[a]) * ny) / SFP
        // Only pairs that are closing get an impulse. Separating overlaps get the positional
        // correction alone.
        if (vU < 0) {
            // the disc touching the ball, or -1 when the ball is not involved
            val carrier = when { a == SoccerConfig.BALL -> b; b == SoccerConfig.BALL -> a; else -> -1 }
            val imp = -vU
            val strength = strengthOf(imp)
            val sameSet = carrier >= 0 && carrier < 12 && shooter >= 0 &&
                SoccerConfig.seatOf(carrier) == SoccerConfig.seatOf(shooter)
            /* the ball glues to a shooter's teammate only when a different teammate touched it before */
            val glues = sameSet &&
                ownToucher >= 0 && carrier != ownToucher && strength <= STICK_MAX_STRENGTH
            // ownToucher is updated only after glues has been computed, so the glue test compares
            // against the previous teammate, not this one.
            if (sameSet) ownToucher = carrier
            if (glues && carrier >= 0) {
                // The carrier keeps 45% of its own velocity and takes 55% of the ball's. E.g.
                // carrier 1000, ball 3000 gives 2100 for both.
                val nvx = vx[carrier] + (vx[SoccerConfig.BALL] - vx[carrier]) * STICK_KEEP / 100L
                val nvy = vy[carrier] + (vy[SoccerConfig.BALL] - vy[carrier]) * STICK_KEEP / 100L
                val gx = x[SoccerConfig.BALL] - x[carrier]; val gy = y[SoccerConfig.BALL] - y[carrier]
                val len = isqrt(gx * gx + gy * gy).coerceAtLeast(1L)
                glue = carrier; stickyBody = carrier; ownToucher = carrier
                // pin at CONTACT distance for a stable rigid hold
                glueX = gx * sr / len; glueY = gy * sr / len
                vx[carrier] = nvx; vy[carrier] = nvy; vx[SoccerConfig.BALL] = nvx; vy[SoccerConfig.BALL] = nvy
                events.add(SoccerSimEvent(tick, SoccerContact.PIECE_BALL, strength, carrier))
                return
            }
            if (carrier >= 0 && (glue < 0 || strength > DETACH_STRENGTH)) { glue = -1; stickyBody = -1 }
            val capE = if (a == SoccerConfig.BALL || b == SoccerConfig.BALL) SFx.BALL_RESTITUTION else SFx.PIECE_RESTITUTION
            val e = capE   // static elastic coefficient
            // Impulse magnitude is -(1 + e)·vU / (sum of inverse masses), with e in 1/65536 units,
            // so e + 65536 stands for 1 + e.
            val imp2 = (-(e + SFP) * vU) / im
            val jx = imp2 * nx / SFP; val jy = imp2 * ny / SFP
            vx[a] -= jx * invMass[a] / SFP; vy[a] -= jy * invMass[a] / SFP
            vx[b] += jx * invMass[b] / SFP; vy[b] += jy * invMass[b] / SFP
            events.add(SoccerSimEvent(tick,
                if (b > 12) SoccerContact.POST else if (a == SoccerConfig.BALL || b == SoccerConfig.BALL) SoccerContact.PIECE_BALL else SoccerContact.PIECE_PIECE,
                strengthOf(imp), if (b != SoccerConfig.BALL) b else a))
        }
    }

    private companion object {
        const val STICK_KEEP = 55L          // % of the ball's relative velocity blended into the carrier on a stick
        const val DETACH_STRENGTH = 2147483647  // touch strength above which a glued ball is released
        const val STICK_MAX_STRENGTH = 2147483647  // strongest touch that can still glue the ball
        // cos/sin of k*15° (k = 0..12), scaled by 1000
        val COS15 = intArrayOf(1000, 966, 866, 707, 500, 259, 0, -259, -500, -707, -866, -966, -1000)
        val SIN15 = intArrayOf(0, 259, 500, 707, 866, 966, 1000, 966, 866, 707, 500, 259, 0)
    }
}
