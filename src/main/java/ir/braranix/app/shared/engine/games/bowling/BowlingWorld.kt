/*
 * Simulates one bowling roll in 3-D. The ball slides on the floor in x and z only, and each pin is
 * a rigid body made of spheres along its axis plus three base-rim points. launch() must run first.
 * Each step() then runs fixed substeps, and each substep does the same work in order: gravity and
 * damping, refresh of the sphere positions, contact gathering into a recycled pool, then prepare,
 * iterated impulses and position correction, and finally pin integration, sleeping and culling.
 * Ball velocity and pin fields are shared and changed in place by apply() and correct(), and
 * knockedMask reads the result once step() returns true.
 */
package ir.braranix.app.shared.engine.games.bowling

import kotlin.math.abs
import kotlin.math.sqrt

/**
 * Plain 3-D bowling world: sequential-impulse contacts on ball/pin/floor/walls,
 * 2 substeps × 6 iterations, restitution threshold, strong-roll retention and a
 * gutter. Contacts are recycled in a growable list.
 */
class BowlingWorld(val standingMask: Int = BowlingConfig.ALL_PINS) {

    // state
    var ballX = 0f; private set
    var ballZ = 0f; private set
    var ballActive = false; private set
    /**
     * Once set, this stays true until the next launch, and findPinContacts gives a gutter ball no
     * pin contacts.
     */
    var inGutter = false; private set
    /**
     * Set only when the ball passes the far z limit; a stalled ball becomes inactive with this
     * still false.
     */
    var ballInPit = false; private set
    var time = 0f; private set
    var ticks = 0; private set
    var pinHitCount = 0; private set   // pin hits by the ball or by other pins
    var floorHitCount = 0; private set // pin hit the floor
    var ballKnocks = 0; private set    // pin hits made directly by the ball
    /**
     * The ball has no y velocity and no spin. launchSpeed is fixed at launch and used only by the
     * strong-roll rule in substep.
     */
    private var ballVx = 0f; private var ballVz = 0f; private var launchSpeed = 0f
    /**
     * Grows only while the ball is slow and near the pins; any faster substep resets it to zero.
     */
    private var stallTime = 0f

    /**
     * Pins are built once. Each index is also its bit in standingMask, so a mask of 0b101 makes
     * pins 0 and 2 present, and every loop skips pins that are not present.
     */
    val pins: List<PinView> = (0 until BowlingConfig.PIN_COUNT).map {
        PinView(it).also { p ->
            val (px, pz) = pinPosition(it)
            p.x = px; p.z = pz; p.homeX = px; p.homeZ = pz
            p.present = (standingMask shr it) and 1 == 1
        }
    }

    // growable contact pool (recycled, never fixed)
    private val contacts = ArrayList<Contact>()
    /**
     * Only the first contactCount entries are live; entries past it are stale and are reused by
     * newContact.
     */
    private var contactCount = 0

    fun launch(roll: Roll) {
        ballX = roll.startX; ballZ = roll.startZ
        ballVx = roll.vx; ballVz = roll.vz
        // Example: vx 0.3 and vz 4 give about 4.01, which is above STRONG_ROLL.
        launchSpeed = sqrt(roll.vx * roll.vx + roll.vz * roll.vz)
        ballActive = true; inGutter = false; ballInPit = false
        ticks = 0; time = 0f
        // Spheres are refreshed so the first contact pass sees the pins' current poses.
        pins.forEach { updateSpheres(it) }
    }

    /** One fixed step. Returns true when the roll has settled and is over. */
    fun step(): Boolean {
        ticks++
        time += BowlingConfig.TICK
        // With SUBSTEPS = 2, each substep covers half a tick.
        val sub = BowlingConfig.TICK / SUBSTEPS
        repeat(SUBSTEPS) { substep(sub) }
        if (ballActive) return false
        // -1 marks that the ball has not left yet; this records the first step time at which it
        // was seen inactive.
        if (ballGoneAt < 0f) ballGoneAt = time
        // Once the ball is gone, finish as soon as the pins have come to rest,
        // with a hard ceiling for a pin that never fully sleeps.
        val elapsed = time - ballGoneAt
        // Example: if the ball went at 3.0 s, then at 5.6 s the elapsed 2.6 exceeds 2.5, so the
        // roll ends even if a pin is still moving.
        if (elapsed > MAX_SETTLE_SECONDS) return true
        for (p in pins) {
            if (!p.present || p.asleep) continue
            if (!settled(p)) return false
        }
        return true
    }

    private var ballGoneAt = -1f

    /** True when a pin is at rest: barely moving AND essentially upright/settled. */
    private fun settled(p: PinView): Boolean {
        // Squared values are compared to avoid sqrt: speed must be under 0.25 and spin under 1.5.
        val v2 = p.vx * p.vx + p.vy * p.vy + p.vz * p.vz
        val w2 = p.wx * p.wx + p.wy * p.wy + p.wz * p.wz
        // ay is the vertical part of the unit pin axis. A leaning pin between 0.3 and 0.97 never
        // counts as settled, even when still, which leaves only the time ceiling to end the roll.
        val upright = p.ay > 0.97f || p.ay < 0.3f     // standing OR lying flat
        return v2 < 0.25f * 0.25f && w2 < 1.5f * 1.5f && upright
    }

    // ---- substep -------------------------------------------------------

    private fun substep(dt: Float) {
        val g = GRAVITY
        if (ballActive) {
            ballX += ballVx * dt; ballZ += ballVz * dt
            // Linear drag applied per substep; the speed is scaled by 1 - BALL_DRAG·dt.
            val f = 1f - BowlingConfig.BALL_DRAG * dt; ballVx *= f; ballVz *= f
            // Only the first crossing acts, because inGutter then stays set.
            if (!inGutter && abs(ballX) > BowlingConfig.LANE_HALF_WIDTH) {
                inGutter = true
                // the ball drops into the gutter and keeps a minimum forward speed
                ballX = if (ballX > 0f) 0.64f else -0.64f
                // The lateral speed is cleared, and the forward speed is raised to a floor so a
                // slow gutter ball still reaches the pit.
                ballVx = 0f; ballVz = ballVz.coerceAtLeast(0.90000004f)
            }
            if (ballZ > 10.504999f) { ballActive = false; ballInPit = true; }
        }
        // pins integrate
        for (p in pins) {
            if (!p.present || p.asleep) continue
            // Gravity goes into velocity before the solve, so floor contacts can cancel it for a
            // supported pin.
            p.vy -= g * dt
            // Example: a substep of 0.01 s keeps 98% of the spin.
            val d = 1f - ANGULAR_DAMPING * dt
            p.wx *= d; p.wy *= d; p.wz *= d
        }
        // Asleep pins are refreshed too, because they still act as contact partners.
        for (p in pins) if (p.present) updateSpheres(p)

        // contact detection (recycled list)
        contactCount = 0
        findPinContacts()
        for (p in pins) if (p.present && !p.asleep) findStaticContacts(p)

        // velocity solve
        val prevBallSpeed = sqrt(ballVx * ballVx + ballVz * ballVz)
        // prepare runs once per contact on pre-solve velocities. ITERATIONS passes of solve then
        // let impulses accumulate, and correct moves positions only, after all velocity work.
        for (i in 0 until contactCount) prepare(contacts[i])
        for (it in 0 until ITERATIONS) for (i in 0 until contactCount) solve(contacts[i])
        for (i in 0 until contactCount) correct(contacts[i])

        // A strong roll keeps most of its speed through the pin contacts.
        if (ballActive && !inGutter) {
            val sp = sqrt(ballVx * ballVx + ballVz * ballVz)
            val keep = prevBallSpeed * BALL_KEEP
            // Example: a prior speed of 5 gives keep 4.5; if contacts cut the speed to 4.0, both
            // components are scaled by 1.125. The sp bound avoids dividing by zero.
            if (launchSpeed >= STRONG_ROLL && sp < keep && sp > 1e-4f) {
                ballVx *= keep / sp; ballVz *= keep / sp
            }

            // stall detection — ONLY near the pins; a slowish cruise down the lane is not a stall
            if (sp < STALL_SPEED && ballZ > 8.7f) {
                stallTime += dt
                // After more than 0.6 s of continuous slowness the ball becomes inactive without
                // being marked as in the pit.
                if (stallTime > 0.6f) ballActive = false
            } else stallTime = 0f
        }

        // integrate pins + rest check + cull
        for (p in pins) {
            if (!p.present || p.asleep) continue
            p.x += p.vx * dt; p.y += p.vy * dt; p.z += p.vz * dt
            // First-order rotation of the axis: a + (w × a)·dt. The result is renormalised below
            // so the axis stays unit length, and the 1e-6 floor avoids division by zero.
            var ax = p.ax + (p.wy * p.az - p.wz * p.ay) * dt
            var ay = p.ay + (p.wz * p.ax - p.wx * p.az) * dt
            var az = p.az + (p.wx * p.ay - p.wy * p.ax) * dt
            val n = (sqrt(ax * ax + ay * ay + az * az)).coerceAtLeast(1e-6f)
            p.ax = ax / n; p.ay = ay / n; p.az = az / n
            val v2 = p.vx * p.vx + p.vy * p.vy + p.vz * p.vz
            val w2 = p.wx * p.wx + p.wy * p.wy + p.wz * p.wz
            // A pin must stay below both limits for longer than REST_TIME; any faster substep
            // restarts the count.
            if (v2 < REST_SPEED * REST_SPEED && w2 < REST_SPIN * REST_SPIN) {
                p.restTime += dt
                if (p.restTime > REST_TIME) {
                    // Asleep pins skip gravity, damping and integration until wake() clears the
                    // flag.
                    p.asleep = true; p.vx = 0f; p.vy = 0f; p.vz = 0f; p.wx = 0f; p.wy = 0f; p.wz = 0f
                }
            } else p.restTime = 0f
            // A culled pin is no longer present and drops out of every later loop.
            if (p.y < -0.4f || p.z > 11.299999f) p.present = false
        }
    }

    // ---- spheres & contact gen -----------------------------------------

    private fun updateSpheres(p: PinView) {
        // Each sphere centre lies on the pin axis at its height minus PIN_COM from the centre of
        // mass; a sphere at height PIN_COM sits exactly at (x, y, z).
        for (f in 0 until BowlingConfig.PIN_SPHERES) {
            val d = PIN_SPHERE_H[f] - BowlingConfig.PIN_COM
            p.sx[f] = p.x + p.ax * d
            p.sy[f] = p.y + p.ay * d
            p.sz[f] = p.z + p.az * d
        }
    }

    private fun newContact(): Contact {
        // The pool grows only when every slot is in use. acc is cleared so no impulse carries
        // over, and callers overwrite the other fields.
        if (contactCount == contacts.size) contacts.add(Contact())
        return contacts[contactCount++].apply { acc = 0f; a = null }
    }

    private fun energetic(p: PinView): Boolean {
        val v2 = p.vx * p.vx + p.vy * p.vy + p.vz * p.vz
        val w2 = p.wx * p.wx + p.wy * p.wy + p.wz * p.wz
        // Thresholds are squared: speed above 0.2 or spin above 2.
        return v2 > 0.04f || w2 > 4f
    }

    /**
     * restTime is reset so a woken pin must rest the full REST_TIME again.
     */
    private fun wake(p: PinView) { if (p.asleep) { p.asleep = false; p.restTime = 0f } }

    private fun findPinContacts() {
        // ball–pin (ball radius 0.105)
        for (p in pins) {
            if (!p.present || !ballActive || inGutter) continue
            // A cheap box test rejects pins far from the ball before any sphere test.
            if (!(abs(p.z - ballZ) < 0.6f && abs(p.x - ballX) < 0.6f)) continue
            for (f in 0 until BowlingConfig.PIN_SPHERES) {
                // The ball centre is taken at height BALL_RADIUS, resting on the floor.
                val dx = p.sx[f] - ballX; val dy = p.sy[f] - BowlingConfig.BALL_RADIUS; val dz = p.sz[f] - ballZ
                val r = PIN_SPHERE_R[f] + BowlingConfig.BALL_RADIUS
                val d2 = dx * dx + dy * dy + dz * dz
                // One contact is made per overlapping sphere, so a single pin can yield several
                // ball contacts in one substep.
                if (d2 >= r * r) continue
                val dist = sqrt(d2).coerceAtLeast(1e-4f)
                wake(p)
                val c = newContact()
                c.kind = 1; c.b = p
                c.nx = dx / dist; c.ny = dy / dist; c.nz = dz / dist
                // The lever arm goes from the pin centre to the point on that sphere's surface
                // facing the ball.
                c.rbx = p.sx[f] - c.nx * PIN_SPHERE_R[f] - p.x
                c.rby = p.sy[f] - c.ny * PIN_SPHERE_R[f] - p.y
                c.rbz = p.sz[f] - c.nz * PIN_SPHERE_R[f] - p.z
                c.depth = r - dist
                c.e = BowlingConfig.BALL_PIN_RESTITUTION
                // A zero mu makes solve skip friction for ball contacts.
                c.mu = 0f
            }
        }
        // pin–pin
        for (i in pins.indices) {
            val a = pins[i]; if (!a.present) continue
            for (j in i + 1 until pins.size) {
                val b = pins[j]; if (!b.present) continue
                // A pair is tested only if one pin is awake; a sleeping pin is disturbed only by a
                // pin moving faster than the energetic() limits.
                if (a.asleep && b.asleep) continue
                if (a.asleep && !energetic(b)) continue
                if (b.asleep && !energetic(a)) continue
                val dx0 = b.x - a.x; val dz0 = b.z - a.z; val dy0 = b.y - a.y
                // Broad phase: centres more than 0.55 apart cannot touch.
                if (dx0 * dx0 + dy0 * dy0 + dz0 * dz0 > BROAD_PHASE * BROAD_PHASE) continue
                for (f in 0 until BowlingConfig.PIN_SPHERES) for (g in 0 until BowlingConfig.PIN_SPHERES) {
                    val dx = b.sx[g] - a.sx[f]; val dy = b.sy[g] - a.sy[f]; val dz = b.sz[g] - a.sz[f]
                    val r = PIN_SPHERE_R[f] + PIN_SPHERE_R[g]
                    val d2 = dx * dx + dy * dy + dz * dz
                    if (d2 >= r * r) continue
                    val dist = sqrt(d2).coerceAtLeast(1e-4f)
                    wake(a); wake(b)
                    val c = newContact()
                    c.kind = 2; c.a = a; c.b = b
                    c.nx = dx / dist; c.ny = dy / dist; c.nz = dz / dist
                    // The contact point sits midway through the overlap: from a's sphere centre
                    // along the normal by its radius minus half the depth.
                    val cx = a.sx[f] + c.nx * (PIN_SPHERE_R[f] - (r - dist) / 2f)
                    val cy = a.sy[f] + c.ny * (PIN_SPHERE_R[f] - (r - dist) / 2f)
                    val cz = a.sz[f] + c.nz * (PIN_SPHERE_R[f] - (r - dist) / 2f)
                    c.rax = cx - a.x; c.ray = cy - a.y; c.raz = cz - a.z
                    c.rbx = cx - b.x; c.rby = cy - b.y; c.rbz = cz - b.z
                    c.depth = r - dist
                    c.e = BowlingConfig.PIN_PIN_RESTITUTION; c.mu = PIN_FRICTION
                }
            }
        }
    }

    private fun findStaticContacts(p: PinView) {
        // base rim points against the floor
        var ux = p.ax * p.ay; var uy = p.ay * p.ay - 1f; var uz = p.az * p.ay
        var n = sqrt(ux * ux + uy * uy + uz * uz)
        // When the axis is near vertical the projection vanishes, so the x direction is projected
        // instead; the negated test also catches NaN.
        if (!(n > 1e-4f)) {
            ux = 1f - p.ax * p.ax; uy = -p.ax * p.ay; uz = -p.ax * p.az
            n = sqrt(ux * ux + uy * uy + uz * uz).coerceAtLeast(1e-6f)
        }
        ux /= n; uy /= n; uz /= n
        // v = a × u completes a basis perpendicular to the axis.
        val vx0 = p.ay * uz - p.az * uy
        val vy0 = p.az * ux - p.ax * uz
        val vz0 = p.ax * uy - p.ay * ux
        val base = BowlingConfig.PIN_COM; val radius = BowlingConfig.PIN_BASE_RADIUS
        // The base centre lies PIN_COM below the centre of mass along the axis.
        val ox = p.x - p.ax * base; val oy = p.y - p.ay * base; val oz = p.z - p.az * base
        for (i in 0 until 3) {
            val cth = RIM_COS[i]; val sth = RIM_SIN[i]
            val sx = ox + (ux * cth + vx0 * sth) * radius
            val sy = oy + (uy * cth + vy0 * sth) * radius
            val sz = oz + (uz * cth + vz0 * sth) * radius
            // Only rim points below the floor and short of PIT_Z make floor contacts.
            if (sy < 0f && sz < BowlingConfig.PIT_Z) addFloor(p, sx, sy, sz)
        }
        // lower side spheres: floor + side walls
        for (f in 1 until BowlingConfig.PIN_SPHERES) {
            val r = PIN_SPHERE_R[f]
            if (p.sy[f] - r < 0f && p.sz[f] < BowlingConfig.PIT_Z) addFloor(p, p.sx[f], p.sy[f] - r, p.sz[f])
            // The wall normal points back toward the lane, and the depth is how far the sphere
            // pokes past the wall.
            if (p.sx[f] + r > BowlingConfig.SIDE_WALL_X)
                addWall(p, f, -1f, p.sx[f] + r - BowlingConfig.SIDE_WALL_X)
            if (p.sx[f] - r < -BowlingConfig.SIDE_WALL_X)
                addWall(p, f, +1f, -BowlingConfig.SIDE_WALL_X - (p.sx[f] - r))
        }
    }

    private fun addFloor(p: PinView, px: Float, py: Float, pz: Float) {
        val c = newContact(); c.kind = 0; c.b = p
        c.nx = 0f; c.ny = 1f; c.nz = 0f
        c.rbx = px - p.x; c.rby = py - p.y; c.rbz = pz - p.z
        // Example: a point at y = -0.003 gives a depth of 0.003.
        c.depth = -py; c.e = FLOOR_RESTITUTION; c.mu = FLOOR_FRICTION
    }

    private fun addWall(p: PinView, f: Int, nx: Float, depth: Float) {
        val c = newContact(); c.kind = 0; c.b = p
        c.nx = nx; c.ny = 0f; c.nz = 0f
        // The contact point is the sphere surface nearest the wall; with nx = -1 it lies at sx +
        // r.
        c.rbx = p.sx[f] - nx * PIN_SPHERE_R[f] - p.x
        c.rby = p.sy[f] - p.y; c.rbz = p.sz[f] - p.z
        c.depth = depth; c.e = 0.3f; c.mu = 0.2f
    }

    // ---- solver ----------------------------------------------------------

    private val tmp = FloatArray(3)

    private fun relVel(k: Contact, out: FloatArray) {
        val b = k.b
        // Velocity of body b at the contact point, v + w × r, minus the other body's velocity.
        // Normals point toward b, so a positive normal part means the bodies are separating.
        var rvx = b.vx + b.wy * k.rbz - b.wz * k.rby
        var rvy = b.vy + b.wz * k.rbx - b.wx * k.rbz
        var rvz = b.vz + b.wx * k.rby - b.wy * k.rbx
        when (k.kind) {
            // The ball contributes only its x and z velocity.
            1 -> { rvx -= ballVx; rvz -= ballVz }
            2 -> {
                val a = k.a!!
                rvx -= a.vx + a.wy * k.raz - a.wz * k.ray
                rvy -= a.vy + a.wz * k.rax - a.wx * k.raz
                rvz -= a.vz + a.wx * k.ray - a.wy * k.rax
            }
        }
        out[0] = rvx; out[1] = rvy; out[2] = rvz
    }

    private fun prepare(k: Contact) {
        relVel(k, tmp)
        // vn is the closing speed, positive when the bodies approach.
        val vn = -(tmp[0] * k.nx + tmp[1] * k.ny + tmp[2] * k.nz)
        // Only approaches faster than 0.4 get a bounce target; slower ones target zero so resting
        // contacts stay quiet. Example: vn 2 with e 0.25 targets a 0.5 separation.
        k.target = if (vn > RESTITUTION_THRESHOLD) k.e * vn else 0f
        // Count hard hits for sounds, throttled per pin by time.
        if (vn > HIT_SPEED) {
            val b = k.b
            if (k.kind == 0) {            // static contact → floor hit
                // ny > 0.5 keeps wall contacts (ny = 0) from counting as floor hits; each pin is
                // throttled to one count per SOUND_GAP.
                if (k.ny > 0.5f && time - b.lastFloorAt > SOUND_GAP) { floorHitCount++; b.lastFloorAt = time }
            } else {                      // ball or pin striking a pin
                if (time - b.lastHitAt > SOUND_GAP) {
                    pinHitCount++; b.lastHitAt = time
                    if (k.kind == 1) ballKnocks++
                }
            }
        }
    }

    // pin mass 1.5, pin inertia 0.02, ball mass 40
    private fun effMass(k: Contact, dx: Float, dy: Float, dz: Float): Float {
        // Returns the inverse effective mass along the direction: 1/m + |r × d|²/I for each body.
        // The ball adds only its inverse mass because it has no spin.
        var d = 1f / BowlingConfig.PIN_MASS
        var rx = k.rby * dz - k.rbz * dy
        var ry = k.rbz * dx - k.rbx * dz
        var rz = k.rbx * dy - k.rby * dx
        d += (rx * rx + ry * ry + rz * rz) / BowlingConfig.PIN_INERTIA
        when (k.kind) {
            1 -> d += 1f / BowlingConfig.BALL_MASS
            2 -> {
                d += 1f / BowlingConfig.PIN_MASS
                rx = k.ray * dz - k.raz * dy
                ry = k.raz * dx - k.rax * dz
                rz = k.rax * dy - k.ray * dx
                d += (rx * rx + ry * ry + rz * rz) / BowlingConfig.PIN_INERTIA
            }
        }
        return d
    }

    private fun apply(k: Contact, px: Float, py: Float, pz: Float) {
        val b = k.b
        // b receives +p, and the ball or pin a receives the equal and opposite impulse; the ball
        // ignores the y part.
        b.vx += px / BowlingConfig.PIN_MASS; b.vy += py / BowlingConfig.PIN_MASS; b.vz += pz / BowlingConfig.PIN_MASS
        b.wx += (k.rby * pz - k.rbz * py) / BowlingConfig.PIN_INERTIA
        b.wy += (k.rbz * px - k.rbx * pz) / BowlingConfig.PIN_INERTIA
        b.wz += (k.rbx * py - k.rby * px) / BowlingConfig.PIN_INERTIA
        when (k.kind) {
            1 -> { ballVx -= px / BowlingConfig.BALL_MASS; ballVz -= pz / BowlingConfig.BALL_MASS }
            2 -> {
                val a = k.a!!
                a.vx -= px / BowlingConfig.PIN_MASS; a.vy -= py / BowlingConfig.PIN_MASS; a.vz -= pz / BowlingConfig.PIN_MASS
                a.wx -= (k.ray * pz - k.raz * py) / BowlingConfig.PIN_INERTIA
                a.wy -= (k.raz * px - k.rax * pz) / BowlingConfig.PIN_INERTIA
                a.wz -= (k.rax * py - k.ray * px) / BowlingConfig.PIN_INERTIA
            }
        }
    }

    private fun solve(k: Contact) {
        relVel(k, tmp)
        // Here vn is the separating speed, unlike the negated value in prepare.
        val vn = tmp[0] * k.nx + tmp[1] * k.ny + tmp[2] * k.nz
        var lam = (k.target - vn) / effMass(k, k.nx, k.ny, k.nz)
        // The total normal impulse is clamped at zero, so later passes can take back earlier push
        // but never pull. Example: with acc 0.3 and lam -0.5, acc becomes 0 and -0.3 is applied.
        var acc = (k.acc + lam).coerceAtLeast(0f)
        lam = acc - k.acc; k.acc = acc
        apply(k, k.nx * lam, k.ny * lam, k.nz * lam)
        if (k.mu <= 0f) return
        relVel(k, tmp)
        val vn2 = tmp[0] * k.nx + tmp[1] * k.ny + tmp[2] * k.nz
        // The tangential slip is what remains after removing the normal part.
        val tx = tmp[0] - k.nx * vn2; val ty = tmp[1] - k.ny * vn2; val tz = tmp[2] - k.nz * vn2
        val tl = sqrt(tx * tx + ty * ty + tz * tz)
        if (tl < 1e-4f) return
        val tux = tx / tl; val tuy = ty / tl; val tuz = tz / tl
        // This is the impulse that would stop the slip, capped by mu times the accumulated normal
        // impulse. It is not accumulated across passes.
        var jt = tl / effMass(k, tux, tuy, tuz)
        val mx = k.mu * k.acc
        if (jt > mx) jt = mx
        apply(k, -tux * jt, -tuy * jt, -tuz * jt)
    }

    private fun correct(k: Contact) {
        // Moves 40% of the depth beyond SLOP. Example: a depth of 0.0108 gives 0.004.
        val corr = ((k.depth - SLOP) * CORRECTION).coerceAtLeast(0f)
        if (corr <= 0f) return
        val b = k.b
        when (k.kind) {
            // Static contacts move only the pin.
            0 -> { b.x += k.nx * corr; b.y += k.ny * corr; b.z += k.nz * corr }
            1 -> {
                // split by inverse mass: the light pin moves most, the ball a little
                b.x += k.nx * corr * 0.96385545f
                b.y += k.ny * corr * 0.96385545f
                b.z += k.nz * corr * 0.96385545f
                ballX -= k.nx * corr * 0.036144555f
                ballZ -= k.nz * corr * 0.036144555f
            }
            else -> {
                val a = k.a!!
                // Pins have equal mass, so a pin pair splits the correction evenly.
                b.x += k.nx * corr / 2f; b.y += k.ny * corr / 2f; b.z += k.nz * corr / 2f
                a.x -= k.nx * corr / 2f; a.y -= k.ny * corr / 2f; a.z -= k.nz * corr / 2f
            }
        }
    }

    /** Bitmask of pins knocked this roll (body tipped far from upright). */
    val knockedMask: Int get() {
        var m = 0
        // Only pins in standingMask whose down flag is set are reported, at their own index bit.
        for (p in pins) if ((standingMask shr p.index) and 1 == 1 && p.down) m = m or (1 shl p.index)
        return m
    }

    private companion object {
        const val ANGULAR_DAMPING = 2f
        const val BALL_KEEP = 0.9f
        const val BROAD_PHASE = 0.55f
        const val CORRECTION = 0.4f
        const val FLOOR_FRICTION = 0.35f
        const val FLOOR_RESTITUTION = 0.25f
        const val GRAVITY = 9.81f
        const val HIT_SPEED = 0.5f
        const val ITERATIONS = 6
        const val MAX_SETTLE_SECONDS = 2.5f
        const val PIN_FRICTION = 0.25f
        const val RESTITUTION_THRESHOLD = 0.4f
        const val REST_SPEED = 0.05f
        const val REST_SPIN = 0.8f
        const val REST_TIME = 0.2f
        const val SLOP = 0.0008f
        const val SOUND_GAP = 0.05f
        const val STALL_SPEED = 0.25f
        const val STRONG_ROLL = 2.2f
        const val SUBSTEPS = 2

        val PIN_SPHERE_H = BowlingConfig.PIN_SPHERE_HEIGHTS
        val PIN_SPHERE_R = BowlingConfig.PIN_SPHERE_RADII
        /**
         * Cosines and sines of 0°, 120° and 240°, spacing the three rim points evenly around the
         * base.
         */
        val RIM_COS = floatArrayOf(1f, -0.5f, -0.5f)
        val RIM_SIN = floatArrayOf(0f, 0.8660254f, -0.8660254f)
    }
}
