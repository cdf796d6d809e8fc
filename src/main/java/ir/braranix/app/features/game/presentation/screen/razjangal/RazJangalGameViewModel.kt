package ir.braranix.app.features.game.presentation.screen.razjangal

import cafe.adriel.voyager.core.model.screenModelScope

import ir.braranix.app.core.realtime.GameServerMessage
import ir.braranix.app.core.realtime.RealtimeClient
import ir.braranix.app.shared.engine.games.razjangal.RazJangalMoveOption
import ir.braranix.app.shared.engine.games.razjangal.RazJangalRuleSet
import ir.braranix.app.shared.engine.ruleset.Command
import ir.braranix.app.shared.engine.ruleset.CommandSpec
import ir.braranix.app.shared.engine.state.GameState
import ir.braranix.app.shared.rooms.RoomPlayerDto

import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

/**
 * RazJangalGameViewModel
 * ----------------------------------------------------------
 * ViewModel اسکرین بازی راز جنگل:
 *
 *  - اتصال به کانال Realtime بازی
 *  - گرفتن Snapshot/Event از سرور
 *  - ارسال GameCommand به سرور
 *  - مدیریت انیمیشن رویدادها
 */
class RazJangalGameViewModel(
    private val roomId: String,
    override val selfUserId: String,
    players: List<RoomPlayerDto>,
    private val realtime: RealtimeClient
) : RazJangalGameController {
    private val ruleSet = RazJangalRuleSet()

    /** Players sorted by seat. */
    private val seated = players.sortedBy { it.seat }

    /** Player ids in seat order. */
    override val playerIds: List<String> = seated.map { it.userId }

    /** Player lookup for names/avatars. */
    private val byId = seated.associateBy { it.userId }

    /** آخرین sequence مصرف‌شده از سرور برای جلوگیری از پردازش رویداد تکراری. */
    private var lastSeq = -1L

    /** State قابل مشاهده توسط UI. */
    private val _uiState = MutableStateFlow(RazJangalGameUiState())
    override val uiState: StateFlow<RazJangalGameUiState> = _uiState

    override val canViewProfiles: Boolean = true

    /** Animates incoming server events. */
    private val animator = RazJangalEventAnimator(_uiState, ::nameOf)

    private var turnTimerJob: Job? = null
    private var sendingTimeoutJob: Job? = null

    init {
        // استریم پیام‌های سرور دریافت می‌شود و هر پیام به handle می‌رود.
        screenModelScope.launch {
            // This collector runs alongside requestInitialSnapshot and is the only path that fills
            // gameState.
            realtime.gameMessages(roomId).collect { message ->
                handle(message)
            }
        }

        // Snapshot اولیه از سرور درخواست می‌شود.
        screenModelScope.launch {
            requestInitialSnapshot()
        }
    }

    override fun nameOf(playerId: String): String = byId[playerId]?.displayName ?: "بازیکن"

    /**
     * Without a known player, the raw player id is returned as the avatar value.
     */
    override fun avatarOf(playerId: String): String = byId[playerId]?.avatarUrl ?: playerId

    private suspend fun requestInitialSnapshot() {
        // اتصال به اتاق تا رسیدن Snapshot اولیه؛
        // اگر Snapshot نرسید، چند بار دوباره تلاش می‌شود.
        repeat(INITIAL_SNAPSHOT_ATTEMPTS) {
            // A Snapshot from the message stream sets gameState and ends the retries early. At
            // most 4 joins × 2.5 s are tried, about 10 s, before the error is shown.
            if (_uiState.value.gameState != null) return

            realtime.joinRoom(roomId)

            delay(INITIAL_SNAPSHOT_WAIT_MS)
        }

        // اگر بعد از همه تلاش‌ها هنوز state نیامده باشد، فقط خطا نمایش داده می‌شود.
        if (_uiState.value.gameState == null) {
            _uiState.update {
                it.copy(
                    connectionFailed = true
                )
            }
        }
    }

    /**
     * فهرست دستورهای قانونی بازیکن فعلی.
     */
    override fun legalCommands(): List<CommandSpec> {
        // There are no commands until the first Snapshot has arrived.
        val state = _uiState.value.gameState ?: return emptyList()

        // خارج از نوبت بازیکن، دستوری برگردانده نمی‌شود.
        if (state.turn.currentPlayerId != selfUserId) return emptyList()

        // دستورهای معتبر از قوانین موتور بازی گرفته می‌شوند.
        return ruleSet.legalCommands(state, selfUserId)
    }

    /**
     * مسیرهای قابل انتخاب بازیکن در نوبت خودش.
     * هر آیتم شامل ChoosePath و گزینه حرکت مربوط به آن است.
     */
    override fun pendingMoveOptions(gameState: GameState): List<Pair<Command.ChoosePath, RazJangalMoveOption>> =
        if (gameState.turn.currentPlayerId == selfUserId) {
            ruleSet.pendingMoveOptions(gameState, selfUserId)
        } else {
            emptyList()
        }

    /**
     * مودال کشف گنج را می‌بندد.
     */
    override fun dismissRevealedTreasure() {
        _uiState.update {
            it.copy(revealedTreasure = null)
        }
    }

    /**
     * ارسال دستور کاربر به سرور.
     */
    override fun onCommand(command: Command) {
        val current = _uiState.value

        // در حین انیمیشن، ارسال قبلی یا پس از پایان بازی دستوری ارسال نمی‌شود.
        if (current.isAnimating || current.isSending || current.winnerId != null) return

        // فقط در نوبت خود بازیکن.
        if (current.currentPlayerId != selfUserId) return

        // isSending is set before the send is launched, so a second tap is rejected by the check
        // above.
        _uiState.update { it.copy(isSending = true) }

        // اگر پاسخی نرسد، حالت ارسال پس از مهلت برداشته می‌شود.
        sendingTimeoutJob?.cancel()
        // After 4 s isSending is cleared even if the server never replied, so the user can try
        // again.
        sendingTimeoutJob = screenModelScope.launch {
            delay(SENDING_TIMEOUT_MS)

            _uiState.update {
                it.copy(isSending = false)
            }
        }

        // ارسال دستور به سرور.
        screenModelScope.launch {
            realtime.sendGameCommand(roomId, command)
        }
    }

    /**
     * ترک اتاق بازی.
     */
    override suspend fun leave() {
        realtime.leaveRoom(roomId)
    }

    /**
     * پردازش پیام‌های سرور:
     * - Snapshot: جایگزینی کامل GameState
     * - Events: جداسازی رویدادهای جدید و انیمیشن پشت سر هم
     */
    internal suspend fun handle(message: GameServerMessage) {
        when (message) {
            is GameServerMessage.Snapshot -> {
                // رویدادهای از seq همین Snapshot به بعد پردازش می‌شوند.
                lastSeq = message.seq - 1
                // The Snapshot already clears isSending, so the pending timeout is no longer
                // needed.
                sendingTimeoutJob?.cancel()
                _uiState.update {
                    it.copy(
                        gameState = message.state,
                        isAnimating = false,
                        isSending = false,
                        connectionFailed = false
                    )
                }
                // Only a Snapshot restarts the turn timer; Events never reset it.
                restartTurnTimer()
            }

            is GameServerMessage.Events -> {
                // فقط رویدادهایی که از آخرین seq جلوتر هستند پردازش می‌شوند تا تکرار ایجاد نشود.
                val fresh = message.events.filter { it.seq > lastSeq }
                // An all-duplicate batch returns here, leaving lastSeq and the animation
                // untouched.
                if (fresh.isEmpty()) return

                // lastSeq jumps to the highest fresh seq, so an event below it that arrives later
                // is dropped. For example, with lastSeq 5 and seqs 4, 6, 7, events 6 and 7 are
                // kept and lastSeq becomes 7.
                lastSeq = fresh.maxOf { it.seq }
                // The fresh events are passed in the order the message lists them.
                animator.animate(fresh.map { it.event })
            }
        }
    }

    private fun restartTurnTimer() {
        turnTimerJob?.cancel()
        // Progress is reset before the winner check, so a finished game shows an empty timer.
        _uiState.update { it.copy(turnTimerProgress = 0f) }

        if (_uiState.value.winnerId != null) return

        turnTimerJob = screenModelScope.launch {
            // 15000 / 100 gives 150 ticks, so progress rises by 1/150 every 100 ms and reaches 1.0
            // after 15 s.
            val ticks = (TURN_TIMER_MS / TURN_TIMER_TICK_MS).toInt()
            repeat(ticks) { tick ->
                delay(TURN_TIMER_TICK_MS)
                _uiState.update { it.copy(turnTimerProgress = (tick + 1).toFloat() / ticks) }
            }
        }
    }

    private companion object {
        const val INITIAL_SNAPSHOT_ATTEMPTS = 4
        const val INITIAL_SNAPSHOT_WAIT_MS = 2500L
        const val TURN_TIMER_MS = 15_000L
        const val TURN_TIMER_TICK_MS = 100L

        const val SENDING_TIMEOUT_MS = 4000L
    }
}
