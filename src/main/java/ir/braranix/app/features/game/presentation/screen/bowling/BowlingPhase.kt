/*
 * Names three bowling phases, declared in order Aiming, Rolling, Finished.
 */
package ir.braranix.app.features.game.presentation.screen.bowling

enum class BowlingPhase { Aiming, Rolling, Finished }
