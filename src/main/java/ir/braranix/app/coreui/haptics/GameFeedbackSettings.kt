/*
 * Holds three global feedback toggles, all on by default, as Compose state, so composables that
 * read them recompose when one changes.
 */
package ir.braranix.app.coreui.haptics

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue

object GameFeedbackSettings {
    var soundEnabled by mutableStateOf(true)

    var musicEnabled by mutableStateOf(true)

    var vibrationEnabled by mutableStateOf(true)
}
