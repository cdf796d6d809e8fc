package ir.braranix.app.features.game.presentation.screen.bowling

import cafe.adriel.voyager.core.model.ScreenModel
import ir.braranix.app.shared.engine.event.GameEvent
import ir.braranix.app.shared.engine.games.bowling.BowlingConfig
import ir.braranix.app.shared.engine.games.bowling.BowlingRuleSet
import ir.braranix.app.shared.engine.games.bowling.BowlingScoring
import ir.braranix.app.shared.engine.games.bowling.BowlingWorld
import ir.braranix.app.shared.engine.games.bowling.Roll
import ir.braranix.app.shared.engine.games.bowling.pinsInMask
import ir.braranix.app.shared.engine.state.GameState
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.update
import kotlinx.serialization.json.int
import kotlinx.serialization.json.jsonPrimitive
import ir.braranix.app.shared.engine.games.bowling.pinPosition
import kotlin.math.sqrt
import kotlin.time.TimeSource

/**
 * Shared screen model for bowling: the rules come from [BowlingRuleSet], each shot is simulated
 * in a [BowlingWorld] and animated into [ui].
 */
abstract class BowlingController : ScreenModel {

    protected val ruleSet = BowlingRuleSet()

    val uiState: StateFlow<BowlingUiState> get() = ui
    protected abstract val ui: MutableStateFlow<BowlingUiState>

    /** The player id owning relative slot [rel] (0 = local seat, 1 = opponent). */
    private fun playerAt(rel: Int): String = if (rel == 0) selfId else opponentId
    abstract fun nameOf(playerId: String): String
    abstract fun avatarOf(playerId: String): String
    abstract val selfId: String

    fun nameOfRel(rel: Int): String = nameOf(playerAt(rel))
    fun avatarOfRel(rel: Int): String = avatarOf(playerAt(rel))

    /** The roller's chosen ball roll. */
    abstract fun roll(roll: Roll)
    open val isOnline: Boolean = false
    open suspend fun leave() {}

    protected fun relOf(playerId: String): Int = if (playerId == selfId) 0 else 1

    // ---- scene loop ---------------------------------------------------------------------

    /**
     * Project one authoritative GameState onto [base]: rolls, totals, the current frame, the
     * standing pins of the player to roll and, once finished, the winner (-1 on a draw).
     */
    protected fun project(state: GameState, base: BowlingUiState): BowlingUiState {
        val players = listOf(selfId, opponentId)
        val finished = ruleSet.isFinished(state)
        val rolling = state.turn.currentPlayerId
        val rolls = players.map { ruleSet.rollsOf(state, it) }
        // A current player outside the two seats falls back to seat 0.
        val current = players.indexOf(rolling).coerceAtLeast(0)
        val progress = BowlingScoring.progress(rolls[current])
        val winner = if (finished) ruleSet.winners(state).singleOrNull() else null

        return base.copy(
            scores = rolls.map(BowlingScoring::total),
            rolls = rolls,
            turn = current,
            frame = progress.frame,
            rollInFrame = progress.rollInFrame,
            phase = if (finished) BowlingPhase.Finished else BowlingPhase.Aiming,
            ball = null,
            pins = standingPins(ruleSet.standingOf(state, rolling)),
            sweep = 0f,
            winner = if (!finished) null else winner?.let(::relOf) ?: -1,
        )
    }

    /** The roll events among [events], each decoded to a [RollInfo]. */
    protected fun rollsIn(events: List<GameEvent>): List<RollInfo> = events.mapNotNull { event ->
        if (event !is GameEvent.Custom || event.type != ROLL_EVENT) return@mapNotNull null
        val payload = event.payload
        // A roll that fails to decode drops the event. A missing payload key throws from getValue
        // instead.
        val roll = BowlingRuleSet.decode(payload.getValue("roll").jsonPrimitive.content)
            ?: return@mapNotNull null
        RollInfo(
            payload.getValue("playerId").jsonPrimitive.content,
            roll,
            payload.getValue("standing").jsonPrimitive.int,
            payload.getValue("pins").jsonPrimitive.int,
            payload.getValue("kind").jsonPrimitive.content,
        )
    }

    /** One ball's whole shot, then the score flip. */
    protected suspend fun rollBall(info: RollInfo) {
        ui.update { it.copy(phase = BowlingPhase.Rolling, banner = null) }
        val world = BowlingWorld(info.standing)
        world.launch(info.roll)
        var lastFrameMs = bowlingNowMs()
        var accSteps = 0.0
        var hitAtMs = -1L
        var wasDropped = false
        var hitPinsPrev = 0
        var kind = ""
        // Keeps animating for SETTLE_MS + SWEEP_MS (1050 ms) after the shot settles, so the pins
        // can settle and fade before the score shows.
        while (hitAtMs < 0 || bowlingNowMs() - hitAtMs < SETTLE_MS + SWEEP_MS) {
            delay(FRAME_MS)
            val now = bowlingNowMs()
            // Frame time becomes physics steps at 240 per second, with each delta capped at 50 ms
            // so a stalled frame adds at most 12 steps. A 16 ms frame adds 3.84 steps, and the
            // fraction carries over.
            accSteps += ((now - lastFrameMs) / 1000.0).coerceIn(0.0, 0.05) * BowlingConfig.TICKS_PER_SECOND
            lastFrameMs = now
            while (accSteps >= 1.0) {
                // Reaching 2880 ticks (12 s at 240 steps per second) counts as settled, so the
                // shot always ends even if the world never reports rest.
                val settled = world.step() || world.ticks >= 2880
                if (hitAtMs < 0 && settled) {
                    hitAtMs = bowlingNowMs()
                    kind = resultKind(info.standing, world.knockedMask, world.inGutter)
                    announce(kind)
                }
                accSteps -= 1.0
            }
            val sweep = if (hitAtMs < 0) 0f
            else ((bowlingNowMs() - hitAtMs - SETTLE_MS) / SWEEP_MS.toFloat()).coerceIn(0f, 1f)
            val hits = world.pinHitCount
            if (!wasDropped && world.time >= DROP_SECONDS) wasDropped = true
            ui.update {
                it.copy(
                    ball = if (world.ballActive) ballView(world, info.roll) else null,
                    pitDrops = if (world.ballInPit) 1 else 0,
                    pins = world.pins.filter { p -> p.present }.map { p ->
                        PinDraw(p.index, p.x, p.y, p.z, p.ax, p.ay, p.az, p.down)
                    },
                    sweep = sweep,
                    pinHitCount = if (hits != hitPinsPrev) it.pinHitCount + 1 else it.pinHitCount,
                    floorKnocks = world.floorHitCount + if (wasDropped) 1000 else 0,
                )
            }
            hitPinsPrev = hits
        }

        val knocked = world.knockedMask.pinsInMask()
        val rel = relOf(info.playerId)
        ui.update {
            // Appends this roll to the local tally for the flash, before any authoritative state
            // is projected.
            val updated = it.rolls.toMutableList().also { list -> list[rel] = list[rel] + knocked }
            val progress = BowlingScoring.progress(updated[rel])
            it.copy(
                ball = null,
                flash = ScoreFlash(
                    id = it.bannerId * 2 + rel + 1, rel = rel, pins = knocked, kind = kind,
                    // Last frame to show: the finished one when a new frame has just begun.
                    rolls = updated, frame = if (progress.done) 9
                    else progress.frame - if (progress.rollInFrame == 0 && progress.frame > 0) 1 else 0,
                ),
            )
        }
        delay(SCORE_SHOW_MS)
        ui.update { it.copy(flash = null) }
        delay(AFTER_ROLL_MS) // beat between throws
    }

    /** The one other player — valid in this two-player game. */
    protected val opponentId: String get() = playerIds.first { it != selfId }

    private fun resultKind(standing: Int, knocked: Int, inGutter: Boolean): String = when {
        // A strike needs the full mask 1023 (ten bits set) standing. Clearing a partial rack
        // counts as a spare.
        knocked == standing && standing == 1023 -> "strike"
        knocked == standing -> "spare"
        // Gutter only when nothing fell. A gutter ball after a partial hit gets no label.
        knocked == 0 && inGutter -> "gutter"
        else -> ""
    }

    private fun announce(kind: String) {
        // Kinds with no text return early, leaving bannerId unchanged.
        val text = when (kind) {
            "strike" -> "STRIKE"
            "spare" -> "SPARE"
            "gutter" -> "GUTTER"
            else -> null
        } ?: return
        ui.update { it.copy(banner = text, bannerId = it.bannerId + 1) }
    }

    abstract val playerIds: List<String>

    protected companion object {
        const val ROLL_EVENT = "bowling_roll"
        const val FRAME_MS = 16L
        const val SETTLE_MS = 700L
        const val SWEEP_MS = 350L
        const val SCORE_SHOW_MS = 1900L
        const val AFTER_ROLL_MS = 150L
    }
}

/** Monotonic clock origin for [bowlingNowMs]. */
private val clockStart = TimeSource.Monotonic.markNow()

/** The clock the bowling controller reads — milliseconds, monotonic. */
fun bowlingNowMs(): Long = clockStart.elapsedNow().inWholeMilliseconds

/** How much of the ball's travelled distance shows up as visual rolling. */
const val BALL_SPIN_SHARE = 0.5f

/** Height above the lane at which the held ball starts its drop. */
const val HELD_BALL_LIFT = 0.12f

/** Time the held ball takes to fall from [HELD_BALL_LIFT] to the lane. */
val DROP_SECONDS: Float = sqrt(0.02446483075618744).toFloat()

/** Height of the held ball while it falls to the lane, clamped at the lane surface. */
fun dropLift(t: Float): Float = (HELD_BALL_LIFT - 4.905f * t * t).coerceAtLeast(0f)

/**
 * Height of the ball after it lands: up to three bounces, each leaving with 30% of the
 * previous vertical speed, then flat on the lane.
 */
fun releaseLift(t: Float): Float {
    var time = t
    // Landing speed is g times the fall time, about 1.53 for the 0.156 s drop; the first bounce
    // leaves with 30% of it, about 0.46.
    var speed = DROP_SECONDS * 9.81f * 0.3f
    for (bounce in 0 until 3) {
        // Time for a bounce at this speed to rise and fall back to the lane, 2v/g.
        val airTime = 2f * speed / 9.81f
        // This parabola is zero at both ends of each bounce, so the height stays continuous from
        // one bounce to the next.
        if (time < airTime) return speed * time - 4.905f * time * time
        time -= airTime
        speed *= 0.3f
    }
    return 0f
}

/**
 * Draw-time ball position. Vertical lift is analytic in [BowlingWorld.time]; past the end of
 * the lane the ball sinks into the pit.
 */
fun ballView(world: BowlingWorld, roll: Roll): BowlingBallView {
    val t = world.time
    val sink = (world.ballZ - 10.295f).coerceAtLeast(0f)
    // Switching at DROP_SECONDS hands over at the moment the drop reaches the lane, where
    // releaseLift starts from zero.
    val lift = if (t < DROP_SECONDS) dropLift(t) else releaseLift(t - DROP_SECONDS)
    val y = lift - sink * 2.5f

    // Spin follows the distance travelled since the ball landed, in ball radii.
    val landingZ = roll.startZ + roll.vz * DROP_SECONDS
    // Clamped so the spin never goes negative behind the landing point.
    val spin = if (t < DROP_SECONDS) 0f else ((world.ballZ - landingZ) / BowlingConfig.BALL_RADIUS * BALL_SPIN_SHARE).coerceAtLeast(0f)

    return BowlingBallView(world.ballX, world.ballZ, spin, y)
}

/** Draw rows for the pins still standing in [mask]; bit i set means pin i stands. */
fun standingPins(mask: Int): List<PinDraw> = buildList {
    for (i in 0 until BowlingConfig.PIN_COUNT) {
        if ((mask shr i) and 1 == 0) continue
        val (x, z) = pinPosition(i)
        add(PinDraw(index = i, x = x, y = 0.15f, z = z, ax = 0f, ay = 0f, az = 0f))
    }
}
