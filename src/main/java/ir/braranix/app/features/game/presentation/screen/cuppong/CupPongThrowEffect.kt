/*
 * Calls playThrow only while the UI state's phase is Flying; other phases play nothing.
 */
package ir.braranix.app.features.game.presentation.screen.cuppong

import androidx.compose.runtime.State

/** Ball leaves the hand. */
private fun cupPongThrowEffect(playThrow: () -> Unit, ui: State<CupPongUiState>) {
    if (ui.value.phase == CupPongPhase.Flying) playThrow()
}
