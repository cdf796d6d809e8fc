package ir.braranix.app.coreui.component

/** View state of a single seat slot. */
sealed class SeatSlotState {
    /**
     * Flags default to false, so only the flags that apply need to be set.
     */
    data class Filled(
        val avatarId: String,
        val name: String,
        val isSelf: Boolean = false,
        val isOwner: Boolean = false,
        val isDisconnected: Boolean = false,
    ) : SeatSlotState()

    /**
     * A data object gives Empty value equality and a readable toString.
     */
    data object Empty : SeatSlotState()
}
