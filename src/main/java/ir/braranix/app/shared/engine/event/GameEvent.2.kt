package ir.braranix.app.shared.engine.event

import kotlinx.serialization.json.JsonObject

/**
 * Returns a copy with fields hidden according to [viewerId]'s access.
 *
 * Per-variant notes:
 * - [GameEvent.CardDrawn] clears `cardId` as well as its visibility.
 * - [GameEvent.ContentRevealed] clears `contentId` as well as its visibility.
 * - [GameEvent.Custom] is an opaque extension blob — the engine cannot know
 *   whether its `data` is sensitive, so it is ALWAYS emptied when the viewer
 *   lacks access.
 */
fun GameEvent.project(viewerId: String?): GameEvent =
    if (visibility.isVisibleTo(viewerId)) this
    else when (this) {
        is GameEvent.CardDrawn -> copy(cardId = null, visibility = Visibility.Redacted)
        is GameEvent.ItemGained -> copy(itemId = "hidden", visibility = Visibility.Redacted)
        is GameEvent.ContentRevealed -> copy(contentId = null, visibility = Visibility.Redacted)
        is GameEvent.Custom -> copy(data = JsonObject(emptyMap()), visibility = Visibility.Redacted)
        else -> this
    }
