/*
 * Passes each value from a one-off effects flow to a suspend handler for as long as this
 * composable stays in composition.
 */
package ir.braranix.app.coreui.screen.base

import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.collectLatest

@Composable
fun <EFFECT> ScreenEffectBinder(
    effects: Flow<EFFECT>,
    onEffect: suspend (EFFECT) -> Unit,
) {
    // Keyed on the flow instance, so passing a different flow cancels the old collection and
    // starts a new one.
    LaunchedEffect(effects) {
        // collectLatest cancels a still-running onEffect when a newer effect arrives, so a slow
        // handler can be cut off partway.
        effects.collectLatest { effect ->
            onEffect(effect)
        }
    }
}
