package ir.braranix.app.features.game.presentation.screen.cuppong

/** Phase of the current round. */
enum class CupPongPhase { Aiming, Flying, Finished }
