package ir.braranix.app.shared.engine.games.bowling

/** Live pin pose for the renderer. Uprightness decides whether a pin counts as knocked or standing. */
class PinView(val index: Int) {
    /**
     * Setters are internal, so code outside this module reads the pose but cannot move a pin.
     */
    var x = 0f; internal set
    var y = 0.15f; internal set // height above the lane
    var z = 0f; internal set
    var ax = 0f; internal set  // pin local-up axis in world space
    var ay = 1f; internal set
    var az = 0f; internal set
    var present = true; internal set
    val down: Boolean get() {
        if (!present) return true                         // a pin that is gone counts as down
        val dx = x - homeX; val dz = z - homeZ
        // Down when the up axis's y part falls below 0.85, or the pin sits more than 0.08 from
        // home in x/z (0.08² = 0.0064).
        return ay < 0.85f || (dx * dx + dz * dz) > 0.0064f
    }
    internal var homeX = 0f; internal var homeZ = 0f
    internal var vx = 0f; internal var vy = 0f; internal var vz = 0f
    internal var wx = 0f; internal var wy = 0f; internal var wz = 0f   // angular velocity (world)
    internal var asleep = true
    internal var restTime = 0f
    // sim time of the last ball contact and last lane touch
    internal var lastHitAt = -1f
    internal var lastFloorAt = -1f
    // five recent position samples
    internal val sx = FloatArray(5); internal val sy = FloatArray(5); internal val sz = FloatArray(5)
}
