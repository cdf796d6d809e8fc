package ir.braranix.app.coreui.sound

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.setValue

/**
 * Snapshot state, so composables reading gameplayDepth recompose when it changes.
 */
internal object AppMusic {
    /** >0 while any in-game screen is composed – the menu playlist is muted then. */
    internal var gameplayDepth by mutableIntStateOf(0)
}
