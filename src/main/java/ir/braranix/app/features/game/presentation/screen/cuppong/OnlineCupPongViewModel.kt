package ir.braranix.app.features.game.presentation.screen.cuppong

import cafe.adriel.voyager.core.model.screenModelScope
import ir.braranix.app.core.realtime.GameServerMessage
import ir.braranix.app.core.realtime.RealtimeClient
import ir.braranix.app.shared.engine.event.GameEvent
import ir.braranix.app.shared.engine.games.cuppong.CupPongCodec
import ir.braranix.app.shared.engine.rng.SeededRng
import ir.braranix.app.shared.rooms.RoomPlayerDto
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import kotlinx.serialization.json.JsonObject

/**
 * ViewModel پینگ‌پنگ لیوانی آنلاین. سرور مرجعِ وضعیت است؛ پرتابِ خودِ کاربر به‌صورت
 * محلی انیمیت می‌شود و پرتاب‌های حریف از روی رویدادهای سرور پشتِ سر هم پخش می‌شوند.
 * snapshot و رویدادها فقط پس از پایانِ پروازِ در جریانِ خودِ کاربر اعمال می‌شوند.
 */
class OnlineCupPongViewModel(
    private val roomId: String,
    override val selfId: String,
    players: List<RoomPlayerDto>,
    private val realtime: RealtimeClient,
) : CupPongController() {

    private val seated = players.sortedBy { it.seat }
    /**
     * This always yields exactly two ids with selfId among them. If self isn't seated, it replaces
     * the second seat, and missing seats are padded.
     */
    private var ids: List<String> = run {
        val mine = seated.map { it.userId }.distinct().take(2).toMutableList()
        if (selfId !in mine) {
            if (mine.size == 2) mine[1] = selfId else mine.add(selfId)
        }
        while (mine.size < 2) mine.add("opponent")
        mine
    }
    private val byId = seated.associateBy { it.userId }

    override val isOnline: Boolean = true

    private var gameState = ruleSet.setup(ids, 1, JsonObject(emptyMap()), SeededRng(0L))
    private var lastSeq = -1L

    // پروازِ توپِ پرتابِ خودِ کاربر؛ پیام‌های سرور تا پایانِ آن صبر می‌کنند.
    private var playerFlight: Job? = null

    // بازسازیِ تأخیریِ صحنه از آخرین وضعیتِ سرور پس از پرتابِ خود.
    private var recoverJob: Job? = null

    // نوارِ پیشرفتِ مهلتِ نوبت.
    private var turnTimerJob: Job? = null

    override val ui = MutableStateFlow(
        project(gameState, CupPongUiState(racks = listOf(emptyList(), emptyList()), connected = false))
    )

    override val playerIds: List<String> get() = ids

    init {
        screenModelScope.launch {
            realtime.gameMessages(roomId).collect { handle(it) }
        }
        // تا رسیدنِ اولین snapshot، درخواستِ پیوستن به اتاق چند بار تکرار می‌شود.
        screenModelScope.launch {
            // 4 attempts at 2500 ms each give about 10 s before the failure is flagged.
            repeat(INITIAL_SNAPSHOT_ATTEMPTS) {
                if (ui.value.connected) return@launch
                realtime.joinRoom(roomId)
                delay(INITIAL_SNAPSHOT_WAIT_MS)
            }
            if (!ui.value.connected) ui.update { it.copy(connectionFailed = true) }
        }
    }

    /**
     * پرتاب از طرفِ خودِ کاربر. فرمان جدا از انیمیتِ محلی به سرور فرستاده می‌شود و
     * پس از [RECOVER_AFTER_MS] صحنه از آخرین وضعیتِ سرور بازسازی می‌شود.
     */
    override fun throwBall(pull: Float, aim: Float, startX: Float, startZ: Float) {
        val s = ui.value
        if (!s.connected || s.phase != CupPongPhase.Aiming || s.turn != 0 || ruleSet.isFinished(gameState)) return
        val option = CupPongCodec.encode(pull, aim, startX, startZ)
        // Decoding the encoded option makes the local flight use the same vector the server
        // receives. If decoding fails, nothing is sent.
        val vector = CupPongCodec.decode(option.optionId)?.throwVector ?: return
        val standing = standingCups(gameState, opponentId)
        screenModelScope.launch {
            realtime.sendGameCommand(roomId, option)
        }
        playerFlight = screenModelScope.launch {
            flyBall(standing, vector)
            // Only one recovery stays pending, since a newer throw cancels the older one.
            recoverJob?.cancel()
            recoverJob = screenModelScope.launch {
                delay(RECOVER_AFTER_MS)
                ui.update { current -> project(gameState, current) }
            }
        }
    }

    override suspend fun leave() {
        realtime.leaveRoom(roomId)
    }

    private suspend fun handle(message: GameServerMessage) {
        when (message) {
            is GameServerMessage.Snapshot -> {
                // The snapshot's seq is kept as not yet seen, so an event carrying that same seq
                // still passes the filter below. For example, snapshot seq 10 sets lastSeq to 9.
                lastSeq = message.seq - 1L
                // snapshot فقط پس از پایانِ انیمیتِ در پروازِ خودِ کاربر بازسازی می‌شود.
                playerFlight?.join()
                recoverJob?.cancel()
                gameState = message.state
                val serverIds = message.state.players.map { it.id }
                // The order is taken from the server only if it has exactly two players and
                // includes self. Otherwise the local order stays.
                if (serverIds.size == 2 && selfId in serverIds) {
                    ids = serverIds
                }
                ui.update { project(message.state, it).copy(connected = true, connectionFailed = false) }
                restartTurnTimer()
            }
            is GameServerMessage.Events -> {
                // Events that arrive before the first snapshot are ignored.
                if (!ui.value.connected) return
                // Events at or below lastSeq are skipped, so repeated or overlapping batches play
                // only once.
                val fresh = message.events.filter { it.seq > lastSeq }
                if (fresh.isEmpty()) return
                // lastSeq moves forward before the wait on the flight, so events delivered again
                // during that wait are dropped.
                lastSeq = fresh.maxOf { it.seq }
                val events = fresh.map { it.event }
                // رویدادها پس از پایانِ پروازِ خودِ کاربر پخش می‌شوند.
                playerFlight?.join()
                val next = events.filterIsInstance<GameEvent.TurnChanged>().lastOrNull()?.playerId
                val finished = events.any { it is GameEvent.GameFinished }
                // پرتاب‌های حریف پشتِ سر هم انیمیت می‌شوند؛ پرتابِ خود فقط اعلام می‌شود.
                for (result in throwsIn(events)) {
                    if (result.playerId != selfId) {
                        flyBall(standingCups(gameState, selfId), throwOf(result))
                    }
                    announce(result)
                }
            }
        }
    }

    private fun restartTurnTimer() {
        turnTimerJob?.cancel()
        ui.update { it.copy(turnProgress = null) }
        // پس از پایانِ بازی تایمری ساخته نمی‌شود.
        if (ruleSet.isFinished(gameState)) return
        turnTimerJob = screenModelScope.launch {
            // 15000 / 100 gives 150 ticks, so progress runs from 1/150 up to 1.0.
            repeat(TURN_TIMER_MS.toInt() / TURN_TIMER_TICK_MS.toInt()) { tick ->
                delay(TURN_TIMER_TICK_MS)
                val progress = (tick + 1).toFloat() / (TURN_TIMER_MS.toInt() / TURN_TIMER_TICK_MS.toInt())
                ui.update { it.copy(turnProgress = progress) }
            }
        }
    }

    override fun nameOf(playerId: String): String =
        byId[playerId]?.displayName ?: "بازیکن"

    override fun avatarOf(playerId: String): String =
        byId[playerId]?.avatarUrl ?: playerId
    private companion object {
        const val INITIAL_SNAPSHOT_ATTEMPTS = 4
        const val INITIAL_SNAPSHOT_WAIT_MS = 2500L
        // سقفِ انتظار پیش از بازسازیِ صحنه از وضعیتِ سرور پس از پرتابِ خود.
        const val RECOVER_AFTER_MS = 4000L
        const val TURN_TIMER_MS = 15_000L
        const val TURN_TIMER_TICK_MS = 100L
    }
}
