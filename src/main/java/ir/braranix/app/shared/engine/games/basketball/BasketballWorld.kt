package ir.braranix.app.shared.engine.games.basketball

import kotlin.math.sqrt

/**
 * Deterministic kinematic basketball shot. Forces: gravity plus ball/rim,
 * ball/board, wall and floor contact, integrated at a fixed tick (y is up).
 */
class BasketballWorld(private val hoopX: Float = 0f) {
    var x = 0f
        private set
    var y = BasketballConfig.REST_Y
        private set
    var z = 0f
        private set
    var vx = 0f
        private set
    var vy = 0f
        private set
    var vz = 0f
        private set
    var time = 0f
        private set
    var rimHitCount = 0
        private set

    var floorBounceCount = 0
        private set
    var hasScored = false
        private set
    private var clean = false
    private var touched = false
    private var hitWall = false
    private var behindBoard = false   // ball has passed to the far side of the board

    fun launch(shot: Shot) {
        x = shot.startX
        y = shot.startY
        z = 0f
        vx = shot.vx
        vy = shot.vy
        vz = shot.vz
        time = 0f
        touched = false
        hasScored = false
        behindBoard = false
        hitWall = false
        clean = false
        floorBounceCount = 0
        rimHitCount = 0
    }

    /** Advances one 240 Hz tick and returns the shot state. */
    fun step(): ShotOutcome = step(BasketballConfig.TICK)

    /** Advances the simulation by [dt] seconds and returns the shot state. */
    fun step(dt: Float): ShotOutcome {
        val prevY = y
        time += dt
        vy -= BasketballConfig.GRAVITY * dt
        x += vx * dt
        y += vy * dt
        z += vz * dt

        // Rim and front-board contact stop once the ball has scored, so it drops through freely;
        // wall and back-board contact still apply.
        if (!hasScored) {
            collideRim()
            collideBoard()
        }
        collideWall()
        collideBoardBack()

        // Scored when the ball falls through the rim plane (y = 3.05) inside the ring (centre z = 3.6, radius 0.3).
        val distance = sqrt((x - hoopX) * (x - hoopX) + (z - BasketballConfig.HOOP_Z) * (z - BasketballConfig.HOOP_Z))
        // Counts only a downward crossing of the rim plane during this tick, and never after a
        // wall hit.
        if (!hasScored && !hitWall && prevY >= BasketballConfig.HOOP_Y &&
            y < BasketballConfig.HOOP_Y && vy < 0f &&
            distance < BasketballConfig.RIM_RADIUS
        ) {
            hasScored = true
            clean = !touched
            // Horizontal speed is damped so a scored ball falls nearly straight down.
            vx *= 0.3f
            vz *= 0.3f
        }

        // Floor bounce (ball radius 0.11).
        if (y < BasketballConfig.BALL_RADIUS) {
            y = BasketballConfig.BALL_RADIUS
            vy = -vy * BasketballConfig.FLOOR_BOUNCE
            vx *= 0.9f
            vz *= 0.9f
            floorBounceCount++
        }

        // A score is reported once the ball is 0.9 below the rim or has reached the floor.
        if (hasScored && (y < 2.15f || floorBounceCount > 0)) {
            return ShotOutcome.Scored(clean)
        }
        if (floorBounceCount >= 2 || z > 6.9799995f ||
            z < -2f || x > 4.0f || x < -4.0f || time > 7f
        ) {
            return ShotOutcome.Missed
        }
        return ShotOutcome.Flying
    }

    private fun collideRim() {
        val dx = x - hoopX
        val dz = z - BasketballConfig.HOOP_Z
        val horizontalDistance = sqrt((dx * dx + dz * dz).toDouble()).toFloat()
        // A ball exactly above the ring centre has no horizontal direction, so +x is used.
        val priorUx = if (horizontalDistance > 1e-5f) dx / horizontalDistance else 1f
        val priorUz = if (horizontalDistance > 1e-5f) dz / horizontalDistance else 0f
        // Nearest point on the rim ring in the ball's horizontal direction.
        val contactX = hoopX + priorUx * BasketballConfig.RIM_RADIUS
        val contactZ = BasketballConfig.HOOP_Z + priorUz * BasketballConfig.RIM_RADIUS
        val deltaX = x - contactX
        val deltaY = y - BasketballConfig.HOOP_Y
        val deltaZ = z - contactZ
        val distance = sqrt((deltaX * deltaX + deltaY * deltaY + deltaZ * deltaZ).toDouble()).toFloat()
        // 0.135 is the contact distance between the ball centre and the rim.
        if (distance >= 0.135f || distance < 1e-6f) return
        val nx = deltaX / distance
        val ny = deltaY / distance
        val nz = deltaZ / distance
        // The ball is pushed back to exactly the contact distance so it does not sink into the rim
        // on the next tick.
        x = contactX + nx * 0.135f
        y = BasketballConfig.HOOP_Y + ny * 0.135f
        z = contactZ + nz * 0.135f
        val velocityAlongNormal = vx * nx + vy * ny + vz * nz
        if (velocityAlongNormal < 0f) {
            // Removing 1.55 times the normal speed reverses it at 0.55 of its size: -2.0 becomes
            // +1.1.
            val impulse = velocityAlongNormal * 1.55f
            vx -= impulse * nx
            vy -= impulse * ny
            vz -= impulse * nz
            rimHitCount++
        }
        // Set even when the ball is already moving away, so any graze makes the shot not clean.
        touched = true
    }

    // Front face of the backboard.
    private fun collideBoard() {
        // Once the ball is past the board, only the back face can be hit.
        if (behindBoard) return
        if (z + BasketballConfig.BALL_RADIUS > 3.9799998f &&
            vz > 0f &&
            x > -BasketballConfig.BOARD_HALF_WIDTH &&
            x < BasketballConfig.BOARD_HALF_WIDTH &&
            y > BasketballConfig.BOARD_BOTTOM &&
            y < BasketballConfig.BOARD_TOP
        ) {
            z = 3.87f
            vz = -vz * BasketballConfig.BOARD_BOUNCE
            touched = true
            // This counter also counts board and wall contacts.
            rimHitCount++
        }
    }

    private fun collideWall() {
        if (z + BasketballConfig.BALL_RADIUS > BasketballConfig.WALL_Z && vz > 0f) {
            z = 5.0699997f
            vz = -vz * BasketballConfig.WALL_BOUNCE
            hitWall = true
            vx *= 0.8f
            rimHitCount++
        }
    }

    // Back face of the backboard, hit by a ball coming back from the wall.
    private fun collideBoardBack() {
        if (!behindBoard) {
            // Set when the ball's near edge clears the board plane.
            if (z - BasketballConfig.BALL_RADIUS >= 3.9799998f) behindBoard = true
        } else if (z - BasketballConfig.BALL_RADIUS < 3.9799998f && vz < 0f) {
            if (x > -1.01f &&
                x < 1.01f &&
                y > 2.8400002f &&
                y < 4.01f
            ) {
                z = 4.0899997f
                vz = -vz * BasketballConfig.BOARD_BOUNCE
                vx *= 0.9f
                rimHitCount++
            } else {
                // A ball returning outside the board's extent clears the flag so the front face is
                // checked again.
                behindBoard = false
            }
        }
    }
}
