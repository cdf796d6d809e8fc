/*
 * Builds a parameters supplier that reads the state's current factory on each call, so later
 * changes are seen, and falls back to an empty holder when it is null.
 */
package ir.braranix.app.features.messages.presentation.screen.privateChat

import androidx.compose.runtime.State
import org.koin.core.parameter.ParametersHolder
import org.koin.core.parameter.emptyParametersHolder

private val KoinScreenModelParameters: (State<(() -> ParametersHolder)?>) -> () -> ParametersHolder =
    { currentParameters -> { currentParameters.value?.invoke() ?: emptyParametersHolder() } }
