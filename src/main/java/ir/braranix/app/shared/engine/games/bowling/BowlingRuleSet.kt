/*
 * Runs two-player bowling as a rule set, keeping each player's whole history in that player's
 * counters map: a roll count, one entry per roll holding its pin count, and a mask of standing
 * pins. apply decodes a roll command, passes it and the current mask to simulateRoll, appends the
 * pin count, and then picks the next mask, an event kind and whose turn it is. Frame progress and
 * totals always come from BowlingScoring over the list that rollsOf rebuilds, so the counters are
 * the only state carried between calls. Roll commands travel as comma-separated integers scaled by
 * 1000, written by encode and checked by decode.
 */
package ir.braranix.app.shared.engine.games.bowling

import ir.braranix.app.shared.engine.event.GameEvent
import ir.braranix.app.shared.engine.rng.Rng
import ir.braranix.app.shared.engine.ruleset.Command
import ir.braranix.app.shared.engine.ruleset.CommandSpec
import ir.braranix.app.shared.engine.ruleset.Feature
import ir.braranix.app.shared.engine.ruleset.RuleSet
import ir.braranix.app.shared.engine.ruleset.RuleSetContext
import ir.braranix.app.shared.engine.ruleset.StepError
import ir.braranix.app.shared.engine.ruleset.StepResult
import ir.braranix.app.shared.engine.state.Awaiting
import ir.braranix.app.shared.engine.state.GameState
import ir.braranix.app.shared.engine.state.PlayerState
import ir.braranix.app.shared.engine.state.PlayerStatus
import ir.braranix.app.shared.engine.state.TurnState

import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.put

import kotlin.math.PI
import kotlin.math.abs
import kotlin.math.atan2
import kotlin.math.sqrt

/**
 * قوانین بولینگ دونفره. پرتاب‌های هر بازیکن و ماسک ده‌بیتیِ پین‌های ایستاده در شمارنده‌ها
 * نگه داشته می‌شوند؛ امتیازدهی و پیشرفت فریم‌ها با [BowlingScoring] است.
 */
class BowlingRuleSet : RuleSet {
    override val gameId = GAME_ID
    /**
     * Copied into every state that setup builds.
     */
    override val rulesVersion = 1
    override val features = emptySet<Feature>()

    /**
     * The first id gets index 0 and the first turn, and each player starts with zero rolls and the
     * full-pin mask.
     */
    override fun setup(playerIds: List<String>, boardVersion: Int, config: JsonObject, rng: Rng): GameState {
        require(playerIds.size == 2) { "Bowling requires exactly 2 players" }
        val first = playerIds[0]
        return GameState(
            players = playerIds.mapIndexed { i, id -> PlayerState(id, i) },
            pieces = emptyList(),
            turn = TurnState(currentPlayerId = first, number = 1),
            // ۱۰۲۳ = هر ده پین ایستاده
            counters = playerIds.associateWith { mapOf(ROLLS to 0, MASK to BowlingConfig.ALL_PINS) },
            awaiting = Awaiting.Roll(first),
            rulesVersion = rulesVersion,
            boardVersion = boardVersion,
        )
    }

    /**
     * These are sample commands rather than a full list, since apply accepts any roll string that
     * decode accepts.
     */
    override fun legalCommands(state: GameState, playerId: String): List<CommandSpec> {
        if (isFinished(state) || state.turn.currentPlayerId != playerId) return emptyList()
        // یک ضربهٔ مستقیمِ نمونه و ضربهٔ پیش‌فرضِ بیکاری
        return listOf(
            CommandSpec(encode(Roll(vx = 0f, vz = 5f)), "roll"),
            CommandSpec(encode(IDLE_ROLL), "idle"),
        )
    }

    override fun apply(
        state: GameState, playerId: String, command: Command, rng: Rng,
    ): StepResult {
        // Checks run in a fixed order: game over, then turn, then command shape, then roll
        // decoding.
        if (isFinished(state)) return StepResult.Failure(StepError.IllegalCommand("Game already finished"))
        if (state.turn.currentPlayerId != playerId) return StepResult.Failure(StepError.NotPlayersTurn(playerId))
        if (command !is Command.ChooseOption || command.choiceId != ROLL)
            return StepResult.Failure(StepError.IllegalCommand("Unsupported command for bowling"))

        val roll = decode(command.optionId)
            ?: return StepResult.Failure(StepError.InvalidChoice("Bad roll ${command.optionId}"))

        // The history before this roll; its progress gives the frame number for the event and the
        // roll-in-frame count for spare detection.
        val rolls = rollsOf(state, playerId)
        val before = BowlingScoring.progress(rolls)
        val mask = standingOf(state, playerId)

        val physics = simulateRoll(roll, mask)
        val pinFall = physics.knockedMask.pinsInMask()
        val newRolls = rolls + pinFall
        val after = BowlingScoring.progress(newRolls)
        // Only pins that were standing and not knocked remain; for example, a standing mask of
        // 0b1111 with a knocked mask of 0b0101 leaves 0b1010.
        val remaining = physics.knockedMask.inv() and mask

        // پس از پایان فریم یا افتادن همهٔ پین‌ها، ده پین دوباره چیده می‌شوند.
        val newMask = when {
            // The pins are re-racked when this player is done, when a new frame has begun
            // (rollInFrame back to 0) or when the rack was cleared; otherwise the leftover pins
            // carry into the next roll.
            after.done -> BowlingConfig.ALL_PINS
            after.rollInFrame == 0 || remaining == 0 -> BowlingConfig.ALL_PINS
            else -> remaining
        }

        // The roll is stored under the index equal to the number of earlier rolls, so rollsOf can
        // read r0 through r(n-1). With 3 earlier rolls, pinFall goes under r3 and the count
        // becomes 4. The other player's map is left unchanged.
        val counters = state.counters + (playerId to (state.counters[playerId].orEmpty() +
            (ROLLS to newRolls.size) + (rollKey(rolls.size) to pinFall) + (MASK to newMask)))

        // A strike needs a full rack with exactly those pins knocked. A spare needs a cleared
        // partial rack on a roll after the frame's first. Zero pins counts as gutter only if the
        // physics reports one. Any other cleared rack falls through to strike.
        val kind = when {
            physics.knockedMask == mask && mask == BowlingConfig.ALL_PINS -> "strike"
            remaining == 0 && before.rollInFrame > 0 && mask != BowlingConfig.ALL_PINS -> "spare"
            remaining != 0 -> if (pinFall == 0 && physics.gutter) "gutter" else if (pinFall == 0) "miss" else "pins"
            else -> "strike"
        }

        // standing is the mask before the roll and frame is the frame the roll was made in, not
        // the one it leads to.
        val events = mutableListOf<GameEvent>(
            GameEvent.Custom("bowling_roll", buildJsonObject {
                put("playerId", playerId)
                put("roll", command.optionId)
                put("standing", mask)
                put("knocked", physics.knockedMask)
                put("pins", pinFall)
                put("kind", kind)
                put("frame", before.frame)
            }),
        )

        var st = state.copy(counters = counters)
        // Checked on the updated counters, so the last roll of the game returns GameFinished with
        // the ranking in place of a turn change.
        val everyoneDone = st.players.all { BowlingScoring.progress(rollsOf(st, it.id)).done }
        if (everyoneDone) {
            // پایان بازی
            return StepResult.Success(
                st.copy(awaiting = Awaiting.None),
                events + GameEvent.GameFinished(ranking(st)),
            )
        }

        // وقتی فریم تمام شود و حریف هنوز پرتاب داشته باشد، نوبت به او می‌رسد؛ وگرنه همین بازیکن ادامه می‌دهد.
        val frameDone = after.done || after.frame != before.frame
        // first cannot fail here because setup allows exactly two players. When the opponent has
        // finished, the current player keeps rolling through frame ends, and the turn number goes
        // up only when the player actually changes.
        val other = st.players.first { it.id != playerId }
        val otherDone = BowlingScoring.progress(rollsOf(st, other.id)).done
        val nextPlayer = if (frameDone && !otherDone) other.id else playerId
        if (nextPlayer != playerId) {
            st = st.copy(turn = TurnState(nextPlayer, st.turn.number + 1))
            events.add(GameEvent.TurnChanged(nextPlayer, st.turn.number))
        }
        return StepResult.Success(st.copy(awaiting = Awaiting.Roll(nextPlayer)), events)
    }

    /**
     * No handler names are accepted; every call fails.
     */
    override fun customAction(handler: String, params: JsonObject, ctx: RuleSetContext): StepResult =
        StepResult.Failure(StepError.IllegalCommand("No custom handlers registered: $handler"))

    /**
     * A departure ends the game at once, even if rolls remain.
     */
    override fun isFinished(state: GameState): Boolean =
        state.players.any { it.status is PlayerStatus.Left } ||
            state.players.all { BowlingScoring.progress(rollsOf(state, it.id)).done }

    // ── ریاضی فقط-خواندنی ───────────────────────────────────────────────────────

    fun rollsOf(state: GameState, playerId: String): List<Int> {
        // A missing player yields an empty list, and a missing roll key reads as 0.
        val map = state.counters[playerId].orEmpty()
        return (0 until (map[ROLLS] ?: 0)).map { map[rollKey(it)] ?: 0 }
    }

    /**
     * Falls back to a full rack when no mask is stored.
     */
    fun standingOf(state: GameState, playerId: String): Int =
        state.counters[playerId]?.get(MASK) ?: BowlingConfig.ALL_PINS

    fun scoreOf(state: GameState, playerId: String): Int = BowlingScoring.total(rollsOf(state, playerId))

    /** همهٔ بازیکنان امتیاز برابر دارند. */
    fun isDraw(state: GameState): Boolean = state.players.map { scoreOf(state, it.id) }.distinct().size == 1

    /**
     * sortedByDescending is stable, so tied scores keep the players' list order.
     */
    override fun ranking(state: GameState): List<String> =
        state.players.sortedByDescending { scoreOf(state, it.id) }.map { it.id }

    /**
     * If anyone left, every other player wins no matter the score. Otherwise equal scores give no
     * winner, and a unique top score gives one.
     */
    override fun winners(state: GameState): List<String> {
        val left = state.players.firstOrNull { it.status is PlayerStatus.Left }
        if (left != null) return state.players.filter { it.id != left.id }.map { it.id }
        if (isDraw(state)) return emptyList()   // تساوی = تساوی (نه «هر دو برنده»)
        return ranking(state).take(1)
    }

    /**
     * Fails for a player who is alone in the state. Otherwise it ends the game with the remaining
     * player ranked first and the leaver last.
     */
    override fun removePlayer(state: GameState, playerId: String): StepResult {
        if (isFinished(state)) return StepResult.Failure(StepError.IllegalCommand("Game already finished"))
        val other = state.players.firstOrNull { it.id != playerId }
            ?: return StepResult.Failure(StepError.IllegalCommand("Unknown player"))
        val players = state.players.map {
            if (it.id == playerId) it.copy(status = PlayerStatus.Left) else it
        }
        return StepResult.Success(
            state.copy(players = players, awaiting = Awaiting.None),
            listOf(GameEvent.PlayerLeft(playerId), GameEvent.GameFinished(listOf(other.id, playerId))),
        )
    }

    /**
     * The idle roll encodes as 400,4000,420, and its startX of 0.42 sits just inside decode's
     * lateral limit.
     */
    override fun idleCommand(state: GameState, playerId: String, rng: Rng): Command? =
        if (state.turn.currentPlayerId != playerId || isFinished(state)) null else encode(IDLE_ROLL)

    companion object {
        const val GAME_ID = "bowling"
        const val ROLL = "roll"
        // Short keys inside each player's counters map; per-roll keys come from rollKey.
        const val ROLLS = "n"
        const val MASK = "mask"

        private fun rollKey(i: Int) = "r$i"

        /** ضربهٔ پیش‌فرض وقتی بازیکن بیکار مانده است. */
        private val IDLE_ROLL = Roll(vx = 0.4f, vz = 4f, startX = 0.42f)

        /**
         * رمز ضربه = سه (یا چهار) عدد صحیح با مقیاس ۱۰۰۰: `vx,vz,startX` و چهارمی (`startZ`)
         * فقط وقتی ناصفر باشد.
         */
        fun encode(r: Roll): Command.ChooseOption {
            // toInt truncates toward zero, so the precision of each value is cut to thousandths.
            val base = "${(r.vx * 1000f).toInt()},${(r.vz * 1000f).toInt()},${(r.startX * 1000f).toInt()}"
            // A zero startZ is left out, so the common case has three parts, and decode reads a
            // missing fourth part back as 0.
            val id = if (r.startZ != 0f) "$base,${(r.startZ * 1000f).toInt()}" else base
            return Command.ChooseOption(ROLL, id)
        }

        /** رمز ضربه را می‌خواند؛ اگر نقطهٔ شروع، سرعت یا زاویه خارج از بازهٔ مجاز باشد null می‌دهد. */
        fun decode(text: String): Roll? {
            // Parts that fail to parse as integers are dropped before the count is checked.
            val parts = text.split(",").mapNotNull { it.toIntOrNull() }
            if (parts.size != 3 && parts.size != 4) return null
            val r = Roll(
                vx = parts[0] / 1000f, vz = parts[1] / 1000f, startX = parts[2] / 1000f,
                startZ = if (parts.size == 4) parts[3] / 1000f else 0f,
            )
            // بیشینهٔ جابه‌جاییِ عرضیِ نقطهٔ شروع
            if (abs(r.startX) > 0.42099997f) return null
            // بازهٔ مجازِ نقطهٔ شروع در طول مسیر
            if (r.startZ < -0.001f || r.startZ > 1.401f) return null
            // توپ باید رو به جلو برود
            if (r.vz <= 0f) return null
            // For the sample roll (0, 5) the speed is 5. For the idle roll it is sqrt(0.16 + 16) ≈
            // 4.02, which is inside 1.49–7.21.
            val speed = sqrt(r.vx * r.vx + r.vz * r.vz)
            if (speed < 1.49f || speed > 7.21f) return null
            // بیشینهٔ زاویهٔ انحراف از مسیر مستقیم (درجه)
            if (abs(atan2(r.vx, r.vz)) * 180f / PI.toFloat() > 35.6f) return null
            // Values are returned as parsed and are never clamped; anything out of range is
            // rejected instead.
            return r
        }
    }
}
