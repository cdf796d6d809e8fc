/*
 * Plays the step sound only when the UI state carries a nonzero stepId, because zero is treated as
 * no step.
 */
package ir.braranix.app.features.game.presentation.screen.mench

import androidx.compose.runtime.State

internal class MenchGameScreenContentPlayStep(
    private val playStep: () -> Unit,
    private val ui: State<MenchUiState>,
) {
    operator fun invoke() {
        if (ui.value.stepId != 0) playStep()
    }
}
