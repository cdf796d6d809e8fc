package ir.braranix.app.features.messages.presentation.screen.privateChat

import ir.braranix.app.shared.catalog.GameDto
import ir.braranix.app.shared.rooms.RoomSummaryDto

/**
 * Active is the only state carrying room data; the other three carry nothing.
 */
internal sealed interface InviteState {
    data object Loading : InviteState

    /** The invite card is visible. [game] may be null. */
    data class Active(val room: RoomSummaryDto, val game: GameDto?) : InviteState

    data object Closed : InviteState

    data object Unavailable : InviteState
}
