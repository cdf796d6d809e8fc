/*
 * Describes where an icon's image comes from: a vector, a multiplatform drawable resource, or an
 * already decoded bitmap. Being sealed, a when over it can cover all three cases without an else.
 */
package ir.braranix.app.coreui.component.image

import androidx.compose.ui.graphics.ImageBitmap
import androidx.compose.ui.graphics.vector.ImageVector
import org.jetbrains.compose.resources.DrawableResource

sealed interface IconSourceType {
    data class Icon(val icon: ImageVector) : IconSourceType

    data class Drawable(val drawable: DrawableResource) : IconSourceType

    data class Bitmap(val bitmap: ImageBitmap) : IconSourceType
}
