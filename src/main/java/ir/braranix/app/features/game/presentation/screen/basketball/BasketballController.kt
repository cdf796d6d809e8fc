package ir.braranix.app.features.game.presentation.screen.basketball

import cafe.adriel.voyager.core.model.ScreenModel
import ir.braranix.app.shared.engine.event.GameEvent
import ir.braranix.app.shared.engine.games.basketball.BasketballConfig
import ir.braranix.app.shared.engine.games.basketball.BasketballRuleSet
import ir.braranix.app.shared.engine.games.basketball.BasketballWorld
import ir.braranix.app.shared.engine.games.basketball.Shot
import ir.braranix.app.shared.engine.games.basketball.ShotOutcome
import ir.braranix.app.shared.engine.state.GameState
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.update
import kotlinx.serialization.json.int
import kotlinx.serialization.json.jsonPrimitive

/**
 * Screen model for the basketball game: projects the engine state into
 * [BasketballUiState] and plays back shots with live scoring and contact counters.
 */
abstract class BasketballController : ScreenModel {

    /** Called when the player leaves the game; does nothing by default. */
    open suspend fun leave() {}

    abstract val playerIds: List<String>
    val uiState: StateFlow<BasketballUiState> get() = ui
    abstract val selfId: String
    /**
     * Throws NoSuchElementException if every id in playerIds equals selfId.
     */
    protected val opponentId: String get() = playerIds.first { it != selfId }
    /** Rel 0 is the local player, rel 1 the opponent. */
    private fun playerAt(rel: Int): String = if (rel == 0) selfId else opponentId
    fun nameOfRel(rel: Int): String = nameOf(playerAt(rel))
    fun avatarOfRel(rel: Int): String = avatarOf(playerAt(rel))
    protected fun relOf(playerId: String): Int = if (playerId == selfId) 0 else 1
    abstract fun nameOf(playerId: String): String
    abstract fun avatarOf(playerId: String): String
    /** Whether the game runs online; false by default. */
    open val isOnline: Boolean = false

    protected val ruleSet = BasketballRuleSet()

    /** Fire a shot for the local player. */
    abstract fun shoot(shot: Shot)

    override fun onDispose() { super.onDispose() }

    protected fun project(state: GameState, base: BasketballUiState): BasketballUiState {
        val ids = listOf(selfId, opponentId)
        val finished = ruleSet.isFinished(state)
        val totalShots = ids.sumOf { ruleSet.shotsOf(state, it) }
        val cur = state.turn.currentPlayerId
        // The winner is read only once the game is finished: the rule set's single winner (the
        // one who stayed when the other left), none on a draw.
        val winner = if (finished) ruleSet.winners(state).singleOrNull() else null
        return base.copy(
            scores = ids.map { ruleSet.scoreOf(state, it) },
            turnIndex = (totalShots / 5).coerceAtMost(5),
            shotsTaken = if (finished) 5 else ruleSet.shotsOf(state, cur) % 5,
            turn = ids.indexOf(cur).coerceAtLeast(0),
            phase = if (finished) BasketballPhase.Finished else BasketballPhase.Aiming,
            ball = null,
            hoopX = ruleSet.hoopXFor(state),
            winner = when {
                !finished -> null
                // -1 marks a draw, as distinct from rel 0 or 1.
                winner == null -> -1
                else -> relOf(winner)
            },
        )
    }
    protected abstract val ui: MutableStateFlow<BasketballUiState>

    /** Decode the engine's shot events, in order, for playback. */
    protected fun shotsIn(events: List<GameEvent>): List<ShotInfo> = events.mapNotNull { e ->
        val custom = e as? GameEvent.Custom ?: return@mapNotNull null
        if (custom.type != SHOT_EVENT) return@mapNotNull null
        val payload = custom.payload
        // An event whose shot string does not decode is dropped instead of failing playback.
        val shot = BasketballRuleSet.decode(payload.getValue("shot").jsonPrimitive.content)
            ?: return@mapNotNull null
        // A missing playerId or points key throws; hoopX is optional, sent in thousandths (1250
        // gives 1.25), and defaults to 0.
        ShotInfo(
            playerId = payload.getValue("playerId").jsonPrimitive.content,
            shot = shot,
            points = payload.getValue("points").jsonPrimitive.int,
            hoopX = (payload["hoopX"]?.jsonPrimitive?.int ?: 0) / 1000f,
        )
    }

    /**
     * Fly one shot to its outcome: physics runs in fixed 240 Hz steps (decoupled from
     * frame rate) driving [BasketballUiState.ball] each frame; the moment the shot is
     * first scored the counter ticks up in the air. Suspends until the outcome has
     * settled for [SETTLE_MS] so playback stays serialized. [hoopX] is the rim the
     * shot flies at.
     */
    protected suspend fun flyBall(shot: Shot, hoopX: Float) {
        ui.update { it.copy(phase = BasketballPhase.Flying, hoopX = hoopX) }
        val world = BasketballWorld(hoopX)
        world.launch(shot)
        var acc = 0.0
        var last = basketballNowMs()
        var settledAt = -1L
        var scored = false
        var rimHits = 0
        var floorBounces = 0
        var lastOutcome: ShotOutcome = ShotOutcome.Flying
        // The contact counters tick during the flight.
        while (settledAt < 0 || basketballNowMs() - settledAt < SETTLE_MS) {
            delay(FRAME_MS)
            val now = basketballNowMs()
            // Elapsed time, capped at 50 ms per frame, converted into 240 Hz physics steps.
            acc += ((now - last) / 1000.0).coerceIn(0.0, 0.05) * BasketballConfig.TICKS_PER_SECOND
            last = now
            while (acc >= 1.0) {
                val o = world.step()
                // A basket is counted at most once per shot.
                if (!scored && world.hasScored) {
                    scored = true
                    ui.update {
                        it.copy(basketCount = it.basketCount + 1)
                    }
                }
                // Each step in which the world's count changed adds exactly one to the shown
                // counter.
                if (world.rimHitCount != rimHits) {
                    rimHits = world.rimHitCount
                    ui.update {
                        it.copy(rimHitCount = it.rimHitCount + 1)
                    }
                }
                if (world.floorBounceCount != floorBounces) {
                    floorBounces = world.floorBounceCount
                    ui.update {
                        it.copy(floorBounceCount = it.floorBounceCount + 1)
                    }
                }
                // Only the first non-Flying outcome starts the settle timer.
                if (lastOutcome == ShotOutcome.Flying && o != ShotOutcome.Flying) {
                    settledAt = basketballNowMs()
                    lastOutcome = o
                }
                acc -= 1.0
            }
            ui.update {
                it.copy(ball = BasketballBallView(world.x, world.y, world.z, world.time * SPIN_RATE))
            }
        }
        ui.update { it.copy(ball = null) }
        delay(AFTER_SHOT_MS)
    }

    protected companion object {
        const val SHOT_EVENT = "basketball_shot"
        const val FRAME_MS = 16L
        const val SETTLE_MS = 900L
        const val AFTER_SHOT_MS = 200L

        // Spin angle per second of flight time
        const val SPIN_RATE = 9f
    }
}
