/*
 * Plays the strike sound only when a banner with a positive id reads exactly STRIKE; other banner
 * texts are ignored.
 */
package ir.braranix.app.features.game.presentation.screen.bowling

import androidx.compose.runtime.State

private fun playStrikeOnBanner(
    playStrike: () -> Unit,
    ui: State<BowlingUiState>,
) {
    if (ui.value.bannerId > 0 && ui.value.banner == "STRIKE") playStrike()
}
