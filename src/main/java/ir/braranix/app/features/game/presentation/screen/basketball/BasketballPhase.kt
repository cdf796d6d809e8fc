/*
 * Lists the three phases the basketball screen's state can take.
 */
package ir.braranix.app.features.game.presentation.screen.basketball

enum class BasketballPhase {
    Aiming,
    Flying,
    Finished,
}
