@file:OptIn(ExperimentalTime::class)

package ir.braranix.app.features.messages.presentation.screen.privateChat

import ir.braranix.app.features.messages.presentation.formatDayLabel

import kotlin.math.abs
import kotlin.time.Clock
import kotlin.time.ExperimentalTime
import kotlin.time.Instant

import kotlinx.datetime.LocalDate
import kotlinx.datetime.TimeZone
import kotlinx.datetime.toLocalDateTime

/** Consecutive messages from the same sender, on the same day and this close together share a bubble group. */
const val GROUP_WINDOW_MS = 5 * 60_000L

/**
 * Converts [messages] (newest first) into day headers and [ChatRow.Bubble]s carrying group position.
 * A day header follows every message whose older neighbour falls on another calendar day (in [zone]);
 * the oldest loaded message gets one only when there is no older page ([hasOlder] is false).
 */
internal fun buildChatRows(
    messages: List<ChatMessageUi>,
    hasOlder: Boolean,
    now: Instant = Clock.System.now(),
    zone: TimeZone = TimeZone.currentSystemDefault(),
): List<ChatRow> {
    val today = now.toLocalDateTime(zone).date
    return buildList {
        messages.forEachIndexed { index, message ->
            val prev = messages.getOrNull(index - 1)
            // Newest first, so next is the older neighbour and prev the newer one.
            val next = messages.getOrNull(index + 1)
            // Grouped with the older neighbour; not grouped with the newer one.
            add(
                ChatRow.Bubble(
                    message,
                    next != null && sameGroup(zone, message, next),
                    !(prev != null && sameGroup(zone, message, prev)),
                )
            )
            val day = message.sentAt.dayOf(zone)
            // The header goes after a day's oldest message in this newest-first list. At a page
            // end the day may continue on an older page, so its header waits until no older page
            // remains.
            val showHeader = if (next == null) !hasOlder else next.sentAt.dayOf(zone) != day
            if (showHeader) add(ChatRow.DayHeader(label = formatDayLabel(day, today), date = day))
        }
    }
}

private fun Long.dayOf(zone: TimeZone): LocalDate =
    Instant.fromEpochMilliseconds(this).toLocalDateTime(zone).date

/**
 * The day check matters even inside the window: 23:58 and 00:01 are three minutes apart but fall
 * on different days.
 */
private fun sameGroup(zone: TimeZone, a: ChatMessageUi, b: ChatMessageUi): Boolean =
    a.fromMe == b.fromMe &&
        a.sentAt.dayOf(zone) == b.sentAt.dayOf(zone) &&
        abs(a.sentAt - b.sentAt) < GROUP_WINDOW_MS
