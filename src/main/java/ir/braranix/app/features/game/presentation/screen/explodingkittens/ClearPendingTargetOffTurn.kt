/*
 * A suspend step that resets the shared pending-target state to null whenever the turn is not the
 * player's.
 */
package ir.braranix.app.features.game.presentation.screen.explodingkittens

import androidx.compose.runtime.MutableState

internal suspend fun clearPendingTargetOffTurn(
    myTurn: Boolean,
    pendingTarget: MutableState<String?>
){
    // Clears a pending target once the turn passes; on your own turn it stays.
    if (!myTurn) pendingTarget.value = null
}
