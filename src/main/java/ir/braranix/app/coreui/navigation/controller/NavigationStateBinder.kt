/*
 * Exposes the current Voyager navigator to a NavigationStateReaderImpl while this composable stays
 * in composition, and rebinds when either argument changes.
 */
package ir.braranix.app.coreui.navigation.controller

import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import cafe.adriel.voyager.navigator.Navigator

@Composable
fun NavigationStateBinder(
    navigator: Navigator,
    reader: NavigationStateReader,
) {
    val impl = checkNotNull(reader as? NavigationStateReaderImpl) {
        "NavigationStateReader must be NavigationStateReaderImpl."
    }

    DisposableEffect(navigator, impl) {
        impl.bind(navigator)
        onDispose {
            impl.unbind(navigator)
        }
    }
}
