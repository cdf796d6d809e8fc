package ir.braranix.app.shared.engine.games.bowling

/** What the engine reports when a roll completes. */
interface RollOutcome {
    /** The roll knocked these pins ([knockedMask] bit set = knocked). [gutter] = the ball went
     *  into the channel. */
    data class Done(val knockedMask: Int, val gutter: Boolean) : RollOutcome
}
