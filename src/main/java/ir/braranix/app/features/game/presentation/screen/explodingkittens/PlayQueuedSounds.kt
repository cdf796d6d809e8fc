package ir.braranix.app.features.game.presentation.screen.explodingkittens

import androidx.compose.runtime.State
import kotlinx.coroutines.delay

// Plays the queued sounds one after another, 280 ms apart.
internal suspend fun playQueuedSounds(
    ui: State<EkUiState>,
    sfx: Map<EkSound, () -> Unit>
){
    (ui.value.sounds).forEach { s -> sfx.getValue(s).invoke(); delay(280L) }
}
