// Stand-in for the kyant shapes library (io.github.kyant0:shapes), which no registry this build
// uses serves. Only the members the app calls: Capsule, RoundedRectangle and the
// RoundedRectangularShape corner query. Written from the app's calls.
package com.kyant.shapes

import androidx.compose.foundation.shape.CornerBasedShape
import androidx.compose.foundation.shape.CornerSize
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.ui.geometry.CornerRadius
import androidx.compose.ui.geometry.RoundRect
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Outline
import androidx.compose.ui.unit.Density
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.LayoutDirection

/**
 * Corner radii in pixels, by physical corner.
 */
class Corners(
    val topLeft: Float,
    val topRight: Float,
    val bottomRight: Float,
    val bottomLeft: Float,
)

/**
 * A rectangle whose four corners are the same circular arc; [corners] tells their radii for a size. A
 * [CornerBasedShape], as the backdrop library's lens effects need.
 */
abstract class RoundedRectangularShape(corner: CornerSize) : CornerBasedShape(corner, corner, corner, corner) {

    fun corners(size: Size, layoutDirection: LayoutDirection, density: Density): Corners {
        val r = topStart.toPx(size, density).coerceIn(0f, size.minDimension / 2f)
        return Corners(r, r, r, r)
    }

    override fun copy(topStart: CornerSize, topEnd: CornerSize, bottomEnd: CornerSize, bottomStart: CornerSize) =
        RoundedCornerShape(topStart, topEnd, bottomEnd, bottomStart)

    override fun createOutline(
        size: Size,
        topStart: Float,
        topEnd: Float,
        bottomEnd: Float,
        bottomStart: Float,
        layoutDirection: LayoutDirection,
    ): Outline = Outline.Rounded(
        RoundRect(
            left = 0f,
            top = 0f,
            right = size.width,
            bottom = size.height,
            topLeftCornerRadius = CornerRadius(topStart),
            topRightCornerRadius = CornerRadius(topEnd),
            bottomRightCornerRadius = CornerRadius(bottomEnd),
            bottomLeftCornerRadius = CornerRadius(bottomStart),
        )
    )
}

/**
 * All four corners rounded by the given radius, at most half the shorter side.
 */
class RoundedRectangle(cornerRadius: Dp) : RoundedRectangularShape(CornerSize(cornerRadius))

/**
 * Ends fully rounded: every corner is half the shorter side.
 */
class Capsule : RoundedRectangularShape(CornerSize(50))
