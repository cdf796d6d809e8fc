package ir.braranix.app.features.game.presentation.screen.cuppong

import cafe.adriel.voyager.core.model.ScreenModel
import ir.braranix.app.shared.engine.event.GameEvent
import ir.braranix.app.shared.engine.games.cuppong.Cup
import ir.braranix.app.shared.engine.games.cuppong.CupPongCodec
import ir.braranix.app.shared.engine.games.cuppong.CupPongConfig
import ir.braranix.app.shared.engine.games.cuppong.CupPongRuleSet
import ir.braranix.app.shared.engine.games.cuppong.CupPongWorld
import ir.braranix.app.shared.engine.games.cuppong.Throw
import ir.braranix.app.shared.engine.games.cuppong.ThrowOutcome
import ir.braranix.app.shared.engine.state.GameState
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.update
import kotlinx.serialization.json.int
import kotlinx.serialization.json.jsonPrimitive

@OptIn(kotlin.time.ExperimentalTime::class)
private val clockStart = kotlin.time.TimeSource.Monotonic.markNow()
/**
 * Milliseconds since the clock mark was first made. Only useful for comparing values with each
 * other.
 */
internal fun cupPongNowMs(): Long = clockStart.elapsedNow().inWholeMilliseconds


/**
 * The brains behind the Cup Pong screen, shared by both modes.
 *
 * In the 3D world the two boards sit on the same table, mirrored (each player sees their own cups on the
 * near side, the opponent's across from them). [relOf] captures that: 0 is the local owner, 1 is the far
 * one.
 *
 * Throws travel as data (permille numbers, see [throwOf]) and the ball path is recomputed from them.
 * [flyBall] animates the shot over frames and publishes the ball's current position; the composable
 * only renders that.
 */
abstract class CupPongController : ScreenModel {

    val uiState: StateFlow<CupPongUiState> get() = ui
    open val isOnline: Boolean = false
    protected abstract val ui: MutableStateFlow<CupPongUiState>
    protected val ruleSet = CupPongRuleSet()

    abstract fun throwBall(pull: Float, aim: Float, startX: Float, startZ: Float)
    open suspend fun leave() {}

    // --- identity, by relative board (0 = me, 1 = opponent) ------------------------------------

    abstract val selfId: String
    abstract val playerIds: List<String>
    protected val opponentId: String get() = playerIds.first { it != selfId }
    private fun playerAt(rel: Int): String = if (rel == 0) selfId else opponentId

    abstract fun nameOf(playerId: String): String
    abstract fun avatarOf(playerId: String): String
    fun nameOfRel(rel: Int): String = nameOf(playerAt(rel))
    /**
     * Falls back to seat 0 when the player is not in playerIds.
     */
    fun seatOfRel(rel: Int): Int = playerIds.indexOf(playerAt(rel)).coerceAtLeast(0)
    fun avatarOfRel(rel: Int): String = avatarOf(playerAt(rel))
    protected fun relOf(playerId: String): Int = if (playerId == selfId) 0 else 1

    // --- state to scene ------------------------------------------------------------------------

    protected fun standingCups(state: GameState, playerId: String): List<Cup> {
        // Throws if playerId is not among the state's players.
        val player = state.players.first { it.id == playerId }
        val standing = state.pieces.filter { it.ownerId == playerId }
            .mapNotNull { CupPongRuleSet.cupIdOf(it.id) }.toSet()
        // Keeps the rack's own order. Pieces whose ids give no cup id are ignored.
        return CupPongConfig.newRack(player.seat).filter { it.id in standing }
    }

    protected fun project(state: GameState, base: CupPongUiState): CupPongUiState {
        // The position in this list doubles as rel, so every per-player list below is indexed by
        // rel.
        val ids = listOf(selfId, opponentId)                  // index == rel for my cups
        val finished = ruleSet.isFinished(state)
        val winner = if (finished) ruleSet.winnerOf(state) else null
        // Phase returns to Aiming or Finished here, which ends any Flying phase that flyBall set.
        return base.copy(
            racks = ids.map { standingCups(state, it) },
            seats = ids.map { id -> state.players.first { it.id == id }.seat },
            turn = ids.indexOf(state.turn.currentPlayerId).coerceAtLeast(0),
            phase = if (finished) CupPongPhase.Finished else CupPongPhase.Aiming,
            hits = ids.map { CupPongRuleSet.hitsOf(state, it) },
            throws = ids.map { CupPongRuleSet.throwsOf(state, it) },
            winner = if (!finished) null else winner?.let(::relOf) ?: -1,
            ball = null, // nothing is in the air once the engine has caught up
        )
    }

    /** Decodes the cup_throw events into the throws they describe. */
    protected fun throwsIn(events: List<GameEvent>): List<ThrowInfo> = events
        .mapNotNull { e ->
            if (e !is GameEvent.Custom || e.type != "cup_throw") return@mapNotNull null
            // playerId, pull, aim and cupId must be present or getValue throws. startX and startZ
            // may be absent and become null. A negative cupId means nothing was hit.
            val p = e.payload
            ThrowInfo(
                playerId = p.getValue("playerId").jsonPrimitive.content,
                pullPermille = p.getValue("pull").jsonPrimitive.int,
                aimPermille = p.getValue("aim").jsonPrimitive.int,
                cupId = p.getValue("cupId").jsonPrimitive.int.takeIf { it >= 0 },
                startXPermille = p["startX"]?.jsonPrimitive?.int,
                startZPermille = p["startZ"]?.jsonPrimitive?.int,
            )
        }

    /**
     * Adds the cup hit by [info], if any, to the popped list, stamped with the current time. The rack
     * is looked up from the cup id's seat (id / 100).
     */
    protected fun announce(info: ThrowInfo) {
        // update may run this lambda more than once under contention, so the time stamp is taken
        // per attempt.
        ui.update { s ->
            val popped = info.cupId?.let { id ->
                val byMe = info.playerId == selfId
                val rack = CupPongConfig.newRack(id / 100)
                // Throws if no cup with this id is in the rack for that seat.
                val cup = rack.first { it.id == id }
                s.popped + PoppedCup(cup, cupPongNowMs(), if (byMe) 1 else 0)
            } ?: s.popped
            s.copy(popped = popped)
        }
    }

    /** Walk one shot frame by frame into [CupPongUiState.ball].
     *
     * The sim steps at [TICKS_PER_SECOND] whatever the frame rate, and the catch-or-miss decision comes
     * from the sim, none from here. On a miss the ball keeps falling along the same path, four sim steps
     * per frame, until it is below the table or the guard runs out.
     */
    protected suspend fun flyBall(cups: List<Cup>, t: Throw) {
        ui.update { it.copy(phase = CupPongPhase.Flying) }
        val world = CupPongWorld(cups).apply { launch(t) }
        // Taken before the first delay, so the first frame usually gains about 16 ms, roughly 3.8
        // steps.
        var lastAt = cupPongNowMs()
        var bounces = 0
        var cupHits = 0
        var acc = 0.0                                   // sub-step accumulator -- fixed world dt
        delay(FRAME_MS)
        var outcome: ThrowOutcome = ThrowOutcome.Flying
        while (true) {
            val now = cupPongNowMs()
            // frame rate jitters, sim rate does not
            acc += ((now - lastAt) / 1000.0).coerceIn(0.0, 0.05) * TICKS_PER_SECOND
            // Stepping stops as soon as the sim reports an outcome, and whatever is left in the
            // accumulator is dropped.
            while (acc >= 1.0 && outcome == ThrowOutcome.Flying) {
                outcome = world.step(); acc -= 1.0
            }
            // Each counter in the UI goes up by one for every frame in which the world's count
            // changed, not by how much it rose.
            if (world.tableBounceCount != bounces) { bounces = world.tableBounceCount; ui.update { it.copy(bounceCount = it.bounceCount + 1) } }
            if (world.cupHitCount != cupHits)      { cupHits = world.cupHitCount;      ui.update { it.copy(cupHitCount = it.cupHitCount + 1) } }
            // Position is only published while flying, so the step that decided the outcome is
            // never drawn.
            if (outcome == ThrowOutcome.Flying) {
                ui.update { it.copy(ball = BallView(world.x, world.y, world.z)) }
            }
            lastAt = now
            if (outcome != ThrowOutcome.Flying) break
            delay(FRAME_MS)
        }
        // On a miss the ball still falls: keep stepping the same path until it's off the board.
        if (outcome == ThrowOutcome.Missed && world.y > -4f) {
            // With guard starting at 1, the loop runs at most 40 frames of 4 steps each: 160
            // steps, about 0.67 s of sim time.
            var guard = 1
            delay(FRAME_MS)
            while (true) {
                repeat(4) { world.step() }              // 4x sim steps per frame to read off faster
                ui.update { it.copy(ball = BallView(world.x, world.y, world.z)) }
                if (guard++ >= 40 || !(world.y > -4f)) break    // guard: never trust y alone to end this
                delay(FRAME_MS)
            }
        }
        ui.update { it.copy(ball = null) }            // done with the air
    }

    protected fun throwOf(info: ThrowInfo): Throw = CupPongCodec.DecodedThrow(
        pullPermille = info.pullPermille,
        aimPermille = info.aimPermille,
        startXPermille = info.startXPermille,
        startZPermille = info.startZPermille,
    ).throwVector

    protected companion object {
        /** Repaint interval of the flight animation, about 60 frames a second. */
        const val FRAME_MS = 16L
        /** Physics steps per second of simulated time, independent of the frame rate. */
        const val TICKS_PER_SECOND = 240
    }
}
