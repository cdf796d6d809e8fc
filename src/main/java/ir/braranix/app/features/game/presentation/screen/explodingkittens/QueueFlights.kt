package ir.braranix.app.features.game.presentation.screen.explodingkittens

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.snapshots.SnapshotStateList

// Queues each new flight with a fresh unique key and its index in the batch.
internal suspend fun queueFlights(
    ui: State<EkUiState>,
    flying: SnapshotStateList<Triple<Int, Int, EkFlight>>,
    flightKey: MutableState<Int>
){
    (ui.value.flights).forEachIndexed { fi, f -> val k = flightKey.value; flightKey.value = k + 1; flying.add(Triple(k, fi, f)) }
}
