/*
 * Switches between a placeholder and the real content based on a loading flag. Changes to the flag
 * cross-fade, with the incoming side fading in while the outgoing side fades out.
 */
package ir.braranix.app.coreui.component.loading

import androidx.compose.animation.AnimatedContent
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.animation.togetherWith
import androidx.compose.runtime.Composable

@Composable
fun UIShimmerVisibility(
    loading: Boolean,
    placeholder: @Composable () -> Unit,
    content: @Composable () -> Unit,
) {
    // Keyed on loading alone, so only a flip of the flag starts a transition.
    AnimatedContent(
        targetState = loading,
        transitionSpec = { fadeIn() togetherWith fadeOut() },
        label = "UIShimmerVisibility",
    ) { isLoading ->
        if (isLoading) {
            placeholder()
        } else {
            content()
        }
    }
}
