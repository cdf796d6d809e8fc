/*
 * Formats chat times as Persian text with Persian digits, both for last-seen lines and for day
 * headers.
 */
package ir.braranix.app.features.messages.presentation

import ir.braranix.app.coreui.component.toPersianDigits as toPersianNumerals
import kotlin.time.Clock
import kotlin.time.ExperimentalTime
import kotlinx.datetime.DateTimeUnit
import kotlinx.datetime.LocalDate
import kotlinx.datetime.minus
import kotlinx.datetime.number

/** Every ASCII digit in the string as its Persian digit (۰-۹). */
fun String.toPersianDigits(): String = toPersianNumerals()

/**
 * The header line for a peer who is offline, from their last-seen time in epoch millis:
 * "آخرین بازدید ۵ دقیقه پیش", counted in minutes, hours or days.
 */
@OptIn(ExperimentalTime::class)
fun formatLastSeen(lastSeenAt: Long, now: Long = Clock.System.now().toEpochMilliseconds()): String {
    // Negative gaps are clamped to 0 and the division floors. So 125 minutes ago gives 2 hours,
    // and 3000 minutes ago gives 3000 / 1440 = 2 days.
    val minutes = (now - lastSeenAt).coerceAtLeast(0L) / 60_000L
    val ago = when {
        minutes < 1 -> "لحظاتی پیش"
        minutes < 60 -> "$minutes دقیقه پیش"
        minutes < 24 * 60 -> "${minutes / 60} ساعت پیش"
        else -> "${minutes / (24 * 60)} روز پیش"
    }
    return "آخرین بازدید $ago".toPersianDigits()
}

/** A chat day header: "امروز", "دیروز", or the date as year/month/day in Persian digits. */
fun formatDayLabel(day: LocalDate, today: LocalDate): String = when (day) {
    today -> "امروز"
    today.minus(1, DateTimeUnit.DAY) -> "دیروز"
    else -> "${day.year}/${day.month.number}/${day.day}".toPersianDigits()
}
