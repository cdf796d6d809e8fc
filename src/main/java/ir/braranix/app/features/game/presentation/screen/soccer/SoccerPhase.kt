/*
 * Lists the five phases a soccer screen can be in.
 */
package ir.braranix.app.features.game.presentation.screen.soccer

enum class SoccerPhase { Setup, Aiming, Rolling, Goal, Finished }
