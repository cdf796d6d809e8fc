package ir.braranix.app.features.game.presentation.screen.soccer

import kotlin.time.TimeSource
import cafe.adriel.voyager.core.model.ScreenModel
import ir.braranix.app.shared.engine.event.GameEvent
import ir.braranix.app.shared.engine.games.soccer.SoccerCodec
import ir.braranix.app.shared.engine.games.soccer.SoccerConfig
import ir.braranix.app.shared.engine.games.soccer.SoccerContact
import ir.braranix.app.shared.engine.games.soccer.SoccerRuleSet
import ir.braranix.app.shared.engine.games.soccer.SoccerSim
import ir.braranix.app.shared.engine.rng.Rng
import ir.braranix.app.shared.engine.ruleset.Command
import ir.braranix.app.shared.engine.ruleset.StepResult
import ir.braranix.app.shared.engine.state.GameState
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.update
import kotlinx.serialization.json.booleanOrNull
import kotlinx.serialization.json.jsonPrimitive
import kotlin.math.cos
import kotlin.math.sin
import kotlin.math.sqrt

/** Time allowed for a turn, in milliseconds. */
const val SOCCER_TURN_MS = 10_000L

/**
 * Times are only meaningful relative to this mark.
 */
private val clockStart = TimeSource.Monotonic.markNow()

/** Monotonic milliseconds since this file's clock started. */
fun soccerNowMs(): Long = clockStart.elapsedNow().inWholeMilliseconds

/**
 * A 3x3 identity matrix as nine floats.
 */
val IDENTITY_ROT: List<Float> = listOf(1f, 0f, 0f, 0f, 1f, 0f, 0f, 0f, 1f)

/**
 * View-facing contract for the soccer screen; subclasses supply the players
 * and the UI state.
 */
abstract class SoccerController : ScreenModel {

    open val isOnline: Boolean = false

    protected val ruleSet = SoccerRuleSet()

    protected abstract val ui: MutableStateFlow<SoccerUiState>
    val uiState: StateFlow<SoccerUiState> get() = ui

    private val sfxFlow = MutableSharedFlow<SoccerSfx>(extraBufferCapacity = 64)
    val sfx: SharedFlow<SoccerSfx> get() = sfxFlow

    abstract val selfId: String
    abstract val playerIds: List<String>
    abstract fun nameOf(playerId: String): String
    abstract fun avatarOf(playerId: String): String

    /** the rival of the local player (absolute id) */
    protected val opponentId: String get() = playerIds.first { it != selfId }

    /** RELATIVE view: 0 = the local player ([selfId]), 1 = the opponent.
     *  Presentation only — player identity / seat order never changes. */
    fun nameOfRel(rel: Int) = nameOf(playerAt(rel))
    fun avatarOfRel(rel: Int) = avatarOf(playerAt(rel))
    /**
     * An unknown player gives index -1, which is reported as seat 0.
     */
    fun seatOfRel(rel: Int) = playerIds.indexOf(playerAt(rel)).coerceAtLeast(0)
    /**
     * Every id other than `selfId` maps to 1, the opponent.
     */
    protected fun relOf(playerId: String) = if (playerId == selfId) 0 else 1
    private fun playerAt(rel: Int) = if (rel == 0) selfId else opponentId

    // Ball orientation as a row-major 3x3 matrix (m_ij = m[i*3+j]), starting at the identity.
    private var rot = FloatArray(9) { IDENTITY_ROT[it].toFloat() }

    /**
     * Rotate the ball on its surface as it travels, driven by the sim
     * displacement. Rotation axis = perpendicular of the movement direction in
     * world XY; angle = distance ÷ radius (no-slip).
     */
    private fun rollBall(dx: Float, dy: Float) {
        val dist = sqrt(dx * dx + dy * dy)
        // Returning early also leaves `rot` untouched, so a jump over 0.6 units (a reset or
        // teleport) does not spin the ball.
        if (dist < 1e-5f || dist > 0.6f) return       // ~0 distance, or too big a jump
        val ang = dist / SoccerConfig.BALL_RADIUS
        val ox = -dy / dist                            // unit rotation axis (world XY)
        val oy = dx / dist
        val c = cos(ang.toDouble()).toFloat()
        val s = sin(ang.toDouble()).toFloat()
        val k = 1f - c
        // Single-step axis-angle rotation, pre-multiplied onto `rot` below.
        val dm = floatArrayOf(
            c + ox * ox * k, ox * oy * k, oy * s,
            ox * oy * k, c + oy * oy * k, -ox * s,
            -oy * s, ox * s, c
        )
        val next = FloatArray(9) { idx ->
            val i = idx / 3; val j = idx % 3
            // Computes dm × rot into a fresh array, so every term reads the old orientation and
            // the new step is applied in world space, after the existing rotation.
            dm[i * 3 + 0] * rot[0 * 3 + j] + dm[i * 3 + 1] * rot[1 * 3 + j] + dm[i * 3 + 2] * rot[2 * 3 + j]
        }
        rot = next
    }

    /** Starts a match with [setup]; no-op by default. */
    open fun start(setup: SoccerSetup) {}

    /** Player release: shoot piece [slot] with the drag (dx, dy). */
    abstract fun shoot(slot: Int, dx: Float, dy: Float)

    /** Leave the table. No-op by default. */
    open suspend fun leave() {}

    protected companion object {
        const val FRAME_MS = 16L
    }

    /** Body positions (Q16 → unit) of every piece and the ball in [state]. */
    protected fun bodiesOf(state: GameState): List<BodyPos> {
        val (xs, ys) = SoccerRuleSet.positionsOf(state)
        // Indices 0..12 give 13 bodies, with the ball at 12. Q16 means dividing by 65536, so 98304
        // becomes 1.5.
        return (0..SoccerConfig.BALL).map { BodyPos(xs[it] / 65536f, ys[it] / 65536f) }
    }

    /**
     * Plays out a released shot from [before] and returns the resulting state,
     * or null if [command] isn't a valid shot.
     *
     * The shot is decoded from the chosen option, animated, and only then is
     * the new state handed to [onApplied] and projected into the UI.
     */
    protected suspend fun playShot(
        before: GameState, playerId: String, command: Command, rng: Rng, onApplied: (GameState) -> Unit,
    ): GameState? {
        val choice = command as? Command.ChooseOption ?: return null
        val shot = SoccerCodec.decode(choice.optionId) ?: return null
        val res = ruleSet.apply(before, playerId, command, rng)
        // Decoding and rule validation both happen before any animation, so a rejected shot never
        // moves anything on screen.
        if (res !is StepResult.Success) return null
        val seat = before.players.first { it.id == playerId }.seat
        val (vx, vy) = shot.velocity()
        // The animation replays the shot in its own sim from the `before` positions; the state
        // that is kept comes from the rule set result.
        animateShot(before, seat, shot.piece, vx, vy)
        val after = res.newState
        // The shot's goal was disallowed: flash a clear warning so it never
        // feels like a glitch, then move on.
        val disallowed = res.events.any { ev ->
            ev is GameEvent.Custom && ev.type == "soccer_shot" &&
                ev.payload["disallowed"]?.jsonPrimitive?.booleanOrNull == true
        }
        if (disallowed) {
            ui.update {
                it.copy(
                    noticeText = "گل در ضربه‌ی اول حساب نمی‌شود، توپ اوت شد",
                    noticeAt = soccerNowMs(),
                    disallowedCount = it.disallowedCount + 1,
                )
            }
            delay(1700)
        }
        // GOAL celebration: detect who scored from the score delta. A
        // disallowed goal raised no score, so it never celebrates.
        val scorer = playerIds.firstOrNull {
            // `firstOrNull` credits at most one scorer for a single shot.
            SoccerRuleSet.goalsOf(after, it) > SoccerRuleSet.goalsOf(before, it)
        }
        if (scorer != null) {
            ui.update {
                it.copy(
                    phase = SoccerPhase.Goal, goalCount = it.goalCount + 1,
                    goalBy = relOf(scorer), goalAt = soccerNowMs(),
                    goals = listOf(selfId, opponentId).map { id -> SoccerRuleSet.goalsOf(after, id) },
                )
            }
            delay(3000) // let the goal celebration play
        }
        // The new state reaches `onApplied` only after the roll and any 1.7 s warning or 3 s
        // celebration have finished.
        onApplied(after)
        ui.update { project(after, it) }
        return after
    }

    /** Animates the shot from [before], streaming sim positions and the ball
     *  roll every frame until the sim comes to rest. */
    protected suspend fun animateShot(before: GameState, shooterSeat: Int, slot: Int, vx: Long, vy: Long) {
        val (px, py) = SoccerRuleSet.positionsOf(before)
        val sim = SoccerSim(px, py)
        sim.kick(SoccerConfig.pieceIndex(shooterSeat, slot), vx, vy)
        ui.update { it.copy(phase = SoccerPhase.Rolling) }
        val ball = SoccerConfig.BALL
        var acc = 0.0
        var alive = true
        var lastT = soccerNowMs()
        var idx = 0
        var prevBx = sim.x[ball] / 65536f
        var prevBy = sim.y[ball] / 65536f
        while (true) {
            delay(FRAME_MS)
            val now = soccerNowMs()
            // Wall-clock driven: `delay` oversleeps, so step as many fixed ticks
            // (240 per second) as real time owes. Clamped against pauses.
            val realDt = ((now - lastT) / 1000.0).coerceIn(0.0, 0.05)
            lastT = now
            acc += realDt * SoccerConfig.TICKS_PER_SECOND
            // Once `step` reports rest, no further ticks run even if `acc` still holds whole
            // ticks.
            while (acc >= 1.0 && alive) { alive = sim.step(); acc -= 1.0 }
            // `idx` remembers how many sim events were already forwarded, so each contact is
            // emitted exactly once across frames.
            while (idx < sim.events.size) {
                val ev = sim.events[idx++]
                // `tryEmit` never suspends the animation loop; if all 64 buffer slots are full,
                // the sound is dropped.
                if (ev.kind != SoccerContact.GOAL) sfxFlow.tryEmit(SoccerSfx(ev.kind, ev.strength))
            }
            // ball roll from its sim displacement (Q16 → unit); rollBall self-guards stops.
            val bx = sim.x[ball] / 65536f
            val by = sim.y[ball] / 65536f
            rollBall(bx - prevBx, by - prevBy)
            prevBx = bx; prevBy = by
            val snap = rot.toList()
            ui.update {
                it.copy(
                    bodies = (0..SoccerConfig.BALL).map { i -> BodyPos(sim.x[i] / 65536f, sim.y[i] / 65536f) },
                    ballRot = snap,
                )
            }
            // The frame in which the sim stops is still published, so the UI ends on the resting
            // positions.
            if (!alive) return
        }
    }

    /** Projects an engine [GameState] into the UI model. */
    protected fun project(state: GameState, base: SoccerUiState): SoccerUiState {
        val order = listOf(selfId, opponentId)
        val finished = ruleSet.isFinished(state)
        val winnerId = if (finished) ruleSet.winnerOf(state) else null
        val pendingLocal = state.players.first { it.id == selfId }
        val seat = pendingLocal.seat
        val pending = SoccerRuleSet.isPending(state)
        val meReady = SoccerRuleSet.isReady(state, seat)
        // Assumes exactly two seats, 0 and 1.
        val oppReady = SoccerRuleSet.isReady(state, 1 - seat)
        val isFirst = seat == 0
        // team picks (seat-indexed); fall back to [base] while pending or unset
        val teams = if (pending) base.teams
            else listOf(projectTeamOf(state, seat) ?: base.teams[0], projectTeamOf(state, 1 - seat) ?: base.teams[1])
        val phase = when {
            finished -> SoccerPhase.Finished
            pending -> SoccerPhase.Setup
            else -> SoccerPhase.Aiming
        }
        return base.copy(
            phase = phase,
            bodies = bodiesOf(state),
            turn = order.indexOf(state.turn.currentPlayerId).coerceAtLeast(0),
            goals = order.map { SoccerRuleSet.goalsOf(state, it) },
            goalsToWin = SoccerRuleSet.goalsToWin(state),
            flip = seat == 1,
            seats = order.map { id -> state.players.first { it.id == id }.seat },
            teams = teams,
            winner = when {
                !finished -> null
                winnerId != null -> relOf(winnerId)
                else -> -1 // finished with no winner
            },
            pending = pending,
            myReady = meReady,
            oppReady = oppReady,
            isHost = isFirst,
        )
    }

    private fun projectTeamOf(state: GameState, seat: Int): String? =
        state.custom["t$seat"]?.jsonPrimitive?.content
}
