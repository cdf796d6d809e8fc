/*
 * Holds one shared composable lambda that draws an empty Material 3 Badge inside a BoxScope, so
 * the plain dot badge needs no new lambda.
 */
package ir.braranix.app.coreui.component.image

import androidx.compose.foundation.layout.BoxScope
import androidx.compose.material3.Badge
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.runtime.Composable

@OptIn(ExperimentalMaterial3Api::class)
internal object ComposableSingletonsUIBadgeIconKt {
    val lambda_1717784708: @Composable BoxScope.() -> Unit = { Badge() }
}
