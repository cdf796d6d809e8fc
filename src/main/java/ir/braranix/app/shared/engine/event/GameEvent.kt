package ir.braranix.app.shared.engine.event

import ir.braranix.app.shared.engine.action.MoveMode
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable
import kotlinx.serialization.json.JsonObject

/**
 * رویداد ساخت‌یافته‌ی بازی. هر رویداد `visibility` دارد تا مشخص باشد
 * چه کسانی آن را می‌بینند.
 */
@Serializable
sealed class GameEvent {
    /** دسترس‌پذیری این رویداد. */
    abstract val visibility: Visibility

    /** نوبت عوض شد — نوبت `turnNumber` برای `playerId` شروع شد. */
    @Serializable
    data class TurnChanged(
        val playerId: String,
        val turnNumber: Int,
        override val visibility: Visibility = Visibility.Public,
    ) : GameEvent()

    /** مقدار یک شمارنده تغییر کرد. */
    @Serializable
    data class CounterChanged(
        val playerId: String,
        val key: String,
        val delta: Int,
        val newValue: Int,
        override val visibility: Visibility = Visibility.Public,
    ) : GameEvent()

    /** چند تاس پرتاب شد. */
    @Serializable
    data class DiceRolled(
        val playerId: String,
        val values: List<Int>,
        override val visibility: Visibility = Visibility.Public,
    ) : GameEvent()

    /** وسیله‌ای گرفته شد. */
    @Serializable
    data class ItemGained(
        val playerId: String,
        val itemId: String,
        override val visibility: Visibility,
    ) : GameEvent()

    /** وسیله‌ای از دست رفت. */
    @Serializable
    data class ItemLost(
        val playerId: String,
        val itemId: String,
        override val visibility: Visibility = Visibility.Public,
    ) : GameEvent()

    /** وضعیتی اعمال شد (با مدت برحسب نوبت). */
    @Serializable
    data class StatusChanged(
        val playerId: String,
        val status: String,
        val turns: Int,
        override val visibility: Visibility = Visibility.Public,
    ) : GameEvent()

    /** نتیجه‌ی نهایی اعلام شد (رتبه‌بندی). */
    @Serializable
    data class GameFinished(
        val ranking: List<String>,
        override val visibility: Visibility = Visibility.Public,
    ) : GameEvent()

    /**
     * رویداد سفارشی با نوع `type` و داده‌ی `payload`.
     * `type` با نام `customType` سریالایز می‌شود.
     */
    @Serializable
    data class Custom(
        @SerialName("customType") val type: String,
        val payload: JsonObject,
        override val visibility: Visibility = Visibility.Public,
    ) : GameEvent()

    /** یک مهره حرکت کرد (مسیر کاشی‌به‌کاشی). */
    @Serializable
    data class PieceMoved(
        val pieceId: String,
        val path: List<String>,
        val mode: MoveMode,
        override val visibility: Visibility = Visibility.Public,
    ) : GameEvent()

    /** از بازیکن خواسته شد یکی از گزینه‌ها را انتخاب کند. */
    @Serializable
    data class ChoiceRequested(
        val playerId: String,
        val choiceId: String,
        val options: List<String>,
        override val visibility: Visibility = Visibility.Public,
    ) : GameEvent()

    /** یک مهره گرفته شد و به node ‏`returnedToNodeId` برگشت داده شد. */
    @Serializable
    data class PieceCaptured(
        val pieceId: String,
        val byPieceId: String,
        val returnedToNodeId: String,
        override val visibility: Visibility = Visibility.Public,
    ) : GameEvent()

    /** بازیکنی میز را ترک کرد. */
    @Serializable
    data class PlayerLeft(
        val playerId: String,
        override val visibility: Visibility = Visibility.Public,
    ) : GameEvent()

    /**
     * یک کارت از یک deck کشیده شد. [cardRef] = شناسه‌ی کارت (ممکن است null باشد).
     */
    @Serializable
    data class CardDrawn(
        val playerId: String,
        val deckId: String,
        val cardRef: String?,
        override val visibility: Visibility,
    ) : GameEvent()

    /** محتوای یک reveal منتشر شد. */
    @Serializable
    data class ContentRevealed(
        val playerId: String,
        val contentRef: String?,
        override val visibility: Visibility,
    ) : GameEvent()
}

/**
 * Returns a copy with fields hidden according to [viewerId]'s access.
 *
 * Per-variant notes:
 * - [GameEvent.CardDrawn] clears `cardRef` as well as its visibility.
 * - [GameEvent.ContentRevealed] clears `contentRef` as well as its visibility.
 * - [GameEvent.Custom] is an opaque extension blob — the engine cannot know
 *   whether its `payload` is sensitive, so it is ALWAYS emptied when the viewer
 *   lacks access.
 */
fun GameEvent.project(viewerId: String?): GameEvent =
    if (visibility.isVisibleTo(viewerId)) this
    else when (this) {
        is GameEvent.CardDrawn -> copy(cardRef = null, visibility = Visibility.Redacted)
        is GameEvent.ItemGained -> copy(itemId = "hidden", visibility = Visibility.Redacted)
        is GameEvent.ContentRevealed -> copy(contentRef = null, visibility = Visibility.Redacted)
        is GameEvent.Custom -> copy(payload = JsonObject(emptyMap()), visibility = Visibility.Redacted)
        else -> this
    }
