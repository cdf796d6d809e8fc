package ir.braranix.app.features.game.presentation.screen.soccer

/**
 * Plays the whistle when the match has started.
 */
internal suspend fun whistleIfStarted(started: Boolean, playWhistle: () -> Unit) {
    // When started is false this returns at once and plays nothing.
    if (started) {
        playWhistle()
    }
}
