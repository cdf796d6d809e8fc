package ir.braranix.app.coreui.haptics

// Timings are in milliseconds, alternating on/off and starting with a vibration.
object VibrationPatterns {
    /**
     * A single entry is one 250 ms buzz with no pause after it.
     */
    val YourTurn = longArrayOf(250L)

    // short buzz, brief pause, long buzz
    val PieceCaptured = longArrayOf(150L, 80L, 450L)

    // three short pulses followed by a long one
    val Victory = longArrayOf(
        250L, 100L, 250L, 100L, 250L,
        150L, 700L,
    )
}
