/*
 * Base screen model for an Exploding Kittens screen, plus helpers that turn engine events into UI
 * output. Subclasses supply the player identities, the uiState flow and the game actions, and the
 * shared members here only read the latest uiState snapshot. ekFlightsFor, ekSoundsFor and
 * ekDescribe match GameEvent.Custom type strings and read string values from the JSON payload. Any
 * other event yields an empty list or null. ekCardStyle maps card ids to display metadata, and
 * ekDescribe uses it for card titles.
 */
package ir.braranix.app.features.game.presentation.screen.explodingkittens

import cafe.adriel.voyager.core.model.ScreenModel
import ir.braranix.app.shared.engine.games.explodingkittens.ExplodingKittensRuleSet
import kotlinx.coroutines.flow.StateFlow
import ir.braranix.app.coreui.component.toPersianDigits
import ir.braranix.app.shared.engine.event.GameEvent
import ir.braranix.app.shared.engine.games.explodingkittens.EkLogic
import ir.braranix.app.shared.engine.state.GameState
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.jsonPrimitive

abstract class ExplodingKittensGameController : ScreenModel {

    /**
     * Each controller builds its own rule set; here it is only used by ranking.
     */
    val ruleSet = ExplodingKittensRuleSet()
    abstract val selfId: String
    abstract val playerIds: List<String>
    abstract fun nameOf(id: String): String
    abstract fun avatarOf(id: String): String

    abstract val uiState: StateFlow<EkUiState>

    override fun onDispose() {
        super.onDispose()
    }

    /**
     * Does nothing by default; subclasses override it when leaving needs work.
     */
    open suspend fun leave() {}

    abstract val isOnline: Boolean

    /**
     * False once the game is finished, even if the turn still names this player, so actions stop
     * after the end.
     */
    val isMyTurn: Boolean
        get() {
            val s = uiState.value
            return !s.finished && s.gameState.turn.currentPlayerId == selfId
        }

    /**
     * Ranks from the current snapshot, in whatever order the rule set returns.
     */
    fun ranking(): List<String> = ruleSet.ranking(uiState.value.gameState)

    abstract fun draw()

    abstract fun play(spec: String)

    abstract fun nope()

    abstract fun give(index: Int)

    abstract fun reinsert(index: Int)

    abstract fun pass()
}

/** Anchor ids for the draw pile and the discard pile, used next to player ids in card flights. */
const val EK_PILE = "pile"
const val EK_DISCARD = "discard"

/** Derives the card-flight animations an [event] should trigger. */
fun ekFlightsFor(event: GameEvent): List<EkFlight> {
    // Only Custom events carry ek_* types; every other event produces no flights.
    val ev = event as? GameEvent.Custom ?: return emptyList()
    val p = ev.payload
    // The actor is read once; draw, nope, play and reinsert produce nothing when it is absent.
    val actor = p.string("playerId")
    return when (ev.type) {
        "ek_draw" -> actor?.let { listOf(EkFlight(null, EK_PILE, it)) } ?: emptyList()
        "ek_nope" ->
            actor?.let { listOf(EkFlight("nope", it, EK_DISCARD)) }
                ?: emptyList()
        "ek_play" -> {
            val card = p.string("card")
            // Clamped to 1..2: a missing or non-numeric count gives 1, "0" gives 1 and "3" gives
            // 2.
            val count = (p.string("count")?.toIntOrNull() ?: 1).coerceIn(1, 2)
            actor?.let {
                // The flights are identical; for example, card cat_taco with count 2 yields two
                // flights from the actor to the discard anchor.
                List(count) { _ -> EkFlight(card, it, EK_DISCARD) }
            } ?: emptyList()
        }
        "ek_reinsert" ->
            actor?.let { listOf(EkFlight(null, it, EK_PILE)) } ?: emptyList()
        "ek_steal" -> {
            val from = p.string("from")
            val to = p.string("to")
            // A steal needs both ends, and the moved card stays hidden as null.
            if (from == null || to == null) emptyList()
            else listOf(EkFlight(null, from, to))
        }
        else -> emptyList()
    }
}

/**
 * A missing key gives null. jsonPrimitive throws for an object or array value, and a JSON null
 * yields the text "null".
 */
private fun JsonObject.string(key: String): String? = this[key]?.jsonPrimitive?.content

/** Sound effects triggered by an [event]. */
fun ekSoundsFor(event: GameEvent): List<EkSound> {
    val ev = event as? GameEvent.Custom ?: return emptyList()
    // ek_play sounds depend on the card: both attack kinds share ATTACK, and unlisted cards fall
    // back to CARD_PLAY. ek_explode and ek_defuse have sounds but no flights.
    return when (ev.type) {
        "ek_draw" -> listOf(EkSound.DRAW)
        "ek_explode" -> listOf(EkSound.EXPLOSION)
        "ek_defuse" -> listOf(EkSound.DEFUSE)
        "ek_nope" -> listOf(EkSound.NOPE)
        "ek_play" -> when (ev.payload.string("card")) {
            "attack", "tattack" -> listOf(EkSound.ATTACK)
            "future" -> listOf(EkSound.FUTURE)
            "skip" -> listOf(EkSound.SKIP)
            "shuffle" -> listOf(EkSound.SHUFFLE)
            else -> listOf(EkSound.CARD_PLAY)
        }
        "ek_reinsert" -> listOf(EkSound.CARD_PLAY)
        "ek_steal" -> listOf(EkSound.STEAL)
        else -> emptyList()
    }
}

/** UI metadata (Persian title, icon, one-line description, color) for each card. */
fun ekCardStyle(card: String): EkCardStyle = when (card) {
    "explode" -> EkCardStyle(
        "گربه‌ی انفجاری",
        "💥",
        "بدون خنثی‌کننده از بازی بیرونی",
        0xFFD64545,
    )
    "defuse" -> EkCardStyle(
        "خنثی‌کننده",
        "🧯",
        "وقتی گربه‌ی انفجاری کشیدی، خودکار خرج می‌شود",
        0xFF2E9E6B,
    )
    "attack" -> EkCardStyle(
        "حمله",
        "⚔️",
        "نوبتت تمام می‌شود و نفر بعدی دو نوبت بازی می‌کند",
        0xFFE0702F,
    )
    "tattack" -> EkCardStyle(
        "حمله‌ی هدفمند",
        "🎯",
        "نوبتت تمام می‌شود و هر حریفی را بخواهی انتخاب می‌کنی تا دو نوبت بازی کند",
        0xFFC2412D,
    )
    "skip" -> EkCardStyle(
        "رد کردن",
        "⏭️",
        "نوبتت را بدون کشیدن کارت تمام می‌کنی",
        0xFF3E7BD8,
    )
    "shuffle" -> EkCardStyle(
        "بُرزدن",
        "🔀",
        "دسته‌ی کارت را بُر می‌زنی",
        0xFF2A9AA8,
    )
    "favor" -> EkCardStyle(
        "لطف",
        "🎁",
        "حریف یک کارت به انتخاب خودش به تو می‌دهد",
        0xFF9A55C9,
    )
    "nope" -> EkCardStyle(
        "نه!",
        "🚫",
        "کارتی که حریف بازی کرده را لغو می‌کنی (هر وقت)",
        0xFFB03A5B,
    )
    "future" -> EkCardStyle(
        "آینده‌بینی",
        "🔮",
        "سه کارت بالای دسته را می‌بینی",
        0xFF6A5BD6,
    )
    "cat_taco" -> EkCardStyle("گربه‌ی تاکو", "🌮", "دو کارت یکسان: یک کارت از حریف می‌دزدی", 0xFFB8862B)
    "cat_rainbow" -> EkCardStyle("گربه‌ی رنگین‌کمان", "🌈", "دو کارت یکسان: یک کارت از حریف می‌دزدی", 0xFFD0568A)
    "cat_potato" -> EkCardStyle("گربه‌ی سیب‌زمینی", "🥔", "دو کارت یکسان: یک کارت از حریف می‌دزدی", 0xFF7C8A3A)
    "cat_beard" -> EkCardStyle("گربه‌ی ریشو", "🧔", "دو کارت یکسان: یک کارت از حریف می‌دزدی", 0xFF8A5A3C)
    else -> EkCardStyle("کارت", "🂠", "", 0xFF4A4F7A)
}

/** Persian log line for an event, or `null` for events not shown in the feed. */
fun ekDescribe(
    event: GameEvent,
    selfId: String,
    nameOf: (String) -> String,
): String? {
    // Non-Custom events produce no log line.
    val ev = event as? GameEvent.Custom ?: return null
    val p = ev.payload

    // Names the player stored under key, using a fixed second-person word when it is selfId; a
    // missing key yields null.
    fun who(key: String): String? = p.string(key)?.let { if (it == selfId) "تو" else nameOf(it) }

    // Each branch reads its own payload keys. ek_attack falls back to "2" turns when turns is
    // absent and shows the number through toPersianDigits.
    return when (ev.type) {
        "ek_draw" -> "${who("playerId")} یک کارت کشید"
        "ek_drawn" -> p.string("card")?.let { "کارت تو: ${ekCardStyle(it).title}" }
        "ek_play" -> {
            // A play without a card id is left out of the feed.
            val card = p.string("card") ?: return null
            val title = ekCardStyle(card).title
            // Unlike ekFlightsFor, the count is not clamped here: any value above 1 picks the
            // two-card wording, so count 3 reads the same as 2.
            val count = p.string("count")?.toIntOrNull() ?: 1
            val cardPart = if (count > 1) "دو کارت «$title»" else "«$title»"
            // The target suffix is added only when the payload names a target.
            val target = who("target")?.let { " روی $it" } ?: ""
            "${who("playerId")} $cardPart بازی کرد$target"
        }
        "ek_nope" -> "${who("playerId")} «نه!» گفت 🚫"
        "ek_reinsert" -> "${who("playerId")} گربه را توی دسته پنهان کرد"
        "ek_steal" -> "${who("to")} از ${who("from")} یک کارت گرفت"
        "ek_attack" -> "${who("to")} باید ${(p.string("turns") ?: "2").toPersianDigits()} نوبت پشت هم بازی کند ⚔️"
        "ek_stolen" -> {
            // Without a card id the event is hidden from the feed.
            val card = p.string("card")
            if (card != null) "کارتِ جابه‌جا شده: ${ekCardStyle(card).title}" else null
        }
        "ek_explode" -> "${who("playerId")} منفجر شد! 💥"
        "ek_defuse" -> "${who("playerId")} گربه را خنثی کرد! 🧯"
        "ek_fizzle" -> "کارت ${who("playerId")} لغو شد"
        else -> null
    }
}

/** Hand size of [id] as text, or an explosion icon once they are out of the game. */
fun ekHandSizeLabel(state: GameState, id: String): String {
    // Aliveness is checked first, so the hand count is read only for players still in the game.
    return if (EkLogic.isAlive(state, id)) EkLogic.handCount(state, id).toString() else "💥"
}
