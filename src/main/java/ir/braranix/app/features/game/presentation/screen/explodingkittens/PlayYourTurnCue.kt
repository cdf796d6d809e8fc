/*
 * Plays the your-turn cue when the turn is the player's, gated on the turn number read from the
 * given game state.
 */
package ir.braranix.app.features.game.presentation.screen.explodingkittens

import ir.braranix.app.shared.engine.state.GameState

internal suspend fun playYourTurnCue(
    myTurn: Boolean,
    state: GameState,
    playYourTurn: () -> Unit
){
    // Turn one is skipped, so the cue only plays from turn two onward.
    if (myTurn && state.turn.number > 1) playYourTurn()
}
