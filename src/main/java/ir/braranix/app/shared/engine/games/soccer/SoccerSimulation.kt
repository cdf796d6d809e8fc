@file:JvmName("SoccerPhysicsKt")

package ir.braranix.app.shared.engine.games.soccer

// ثابت Fixed-point: ×۶۵۵۳۶.
const val SFP = 65536L
const val S_TICKS_PER_SECOND = 240L
/**
 * Multiplying first keeps precision; sfx(1, 2) gives 32768.
 */
internal fun sfx(n: Int, d: Int): Long = SFP * n / d

/** شبیه‌سازی یک شوت و گزارش مختصات پایانی و رویدادها. */
fun simulateShot(
    startX: LongArray, startY: LongArray, piece: Int, vx: Long, vy: Long,
): SoccerShotResult {
    val sim = SoccerSim(startX, startY).also { it.kick(piece, vx, vy) }
    // Runs until step() returns false, with no tick cap here.
    while (sim.step()) {
        // تا پایان شبیه‌سازی.
    }
    return SoccerShotResult(
        x = sim.x.copyOf(), y = sim.y.copyOf(),
        goalBy = sim.goalBy, ticks = sim.tick, events = sim.events,
    )
}

/** از رویدادها تشخیص می‌دهد آیا آخرین برخورد توپ با مهره‌ای از تیم [seat]،
 *  پس از برخورد مهرهٔ دیگری از همان تیم بود (پاس). برخورد حریف آن را باطل می‌کند. */
fun isPass(events: List<SoccerSimEvent>, seat: Int, shooterBody: Int): Boolean {
    // Opponent contacts reset both pass and lastHit, so own A, opponent, then own B does not count.
    // No events gives false.
    var lastHit = -1
    var pass = false
    for (e in events) {
        if (e.kind != SoccerContact.PIECE_BALL) continue
        if (SoccerConfig.seatOf(e.body) == seat) {
            pass = lastHit >= 0 && e.body != lastHit
            lastHit = e.body
        } else {
            pass = false
            lastHit = -1
        }
    }
    return pass
}
