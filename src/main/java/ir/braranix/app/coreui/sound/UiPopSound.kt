package ir.braranix.app.coreui.sound

import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.remember
import androidx.compose.runtime.staticCompositionLocalOf

/** Global UI pop sound, played by [rememberPopClick] and [rememberPopSelect]. */
val LocalUiPop = staticCompositionLocalOf<() -> Unit> { {} }

/** Provides the UI pop sound to [content] so every [rememberPopClick]/[rememberPopSelect] plays it. */
@Composable
fun ProvideUiPopSound(content: @Composable () -> Unit) {
    val play = rememberUiPopSound()
    // LocalUiPop is static, so providing a different play recomposes all of content.
    CompositionLocalProvider(LocalUiPop provides play, content = content)
}

/** A click handler that plays the global pop, then runs [onClick]. */
@Composable
fun rememberPopClick(onClick: () -> Unit): () -> Unit {
    // Without ProvideUiPopSound above, pop is the default no-op and only onClick runs.
    val pop = LocalUiPop.current
    // Keyed on both so a changed onClick or pop never runs a stale closure.
    return remember(pop, onClick) { { pop(); onClick() } }
}

/** A selection handler that plays the global pop, then runs [onSelect]. */
@Composable
fun rememberPopSelect(onSelect: (Int) -> Unit): (Int) -> Unit {
    val pop = LocalUiPop.current
    return remember(pop, onSelect) { { i -> pop(); onSelect(i) } }
}
