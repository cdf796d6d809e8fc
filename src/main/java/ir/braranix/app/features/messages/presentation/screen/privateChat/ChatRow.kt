package ir.braranix.app.features.messages.presentation.screen.privateChat

import kotlinx.datetime.LocalDate

/** Flat list items: day headers and message bubbles. */
sealed interface ChatRow {
    val key: String

    data class DayHeader(val label: String, val date: LocalDate) : ChatRow {
        /**
         * Depends only on the date, so two headers for the same day would share a key; emit one
         * per date.
         */
        override val key: String get() = "day:$date"
    }

    /**
     * [isLastInGroup] is true when this bubble ends its run of grouped messages.
     */
    data class Bubble(
        val message: ChatMessageUi,
        val joinsOlder: Boolean,
        val isLastInGroup: Boolean,
    ) : ChatRow {
        override val key: String get() = message.key
    }
}
