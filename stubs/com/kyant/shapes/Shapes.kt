// Stand-in for the kyant shapes library (io.github.kyant0:shapes), which no registry this build
// uses serves. Only the members the app calls: Capsule, RoundedRectangle and the
// RoundedRectangularShape corner query. Written from the app's calls.
package com.kyant.shapes

import androidx.compose.ui.geometry.CornerRadius
import androidx.compose.ui.geometry.RoundRect
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Outline
import androidx.compose.ui.graphics.Shape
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
 * A rectangle whose four corners are circular arcs; [corners] tells their radii for a size.
 */
abstract class RoundedRectangularShape : Shape {

    abstract fun corners(size: Size, layoutDirection: LayoutDirection, density: Density): Corners

    override fun createOutline(size: Size, layoutDirection: LayoutDirection, density: Density): Outline {
        val c = corners(size, layoutDirection, density)
        return Outline.Rounded(
            RoundRect(
                left = 0f,
                top = 0f,
                right = size.width,
                bottom = size.height,
                topLeftCornerRadius = CornerRadius(c.topLeft),
                topRightCornerRadius = CornerRadius(c.topRight),
                bottomRightCornerRadius = CornerRadius(c.bottomRight),
                bottomLeftCornerRadius = CornerRadius(c.bottomLeft),
            )
        )
    }
}

/**
 * All four corners rounded by [cornerRadius], at most half the shorter side.
 */
class RoundedRectangle(private val cornerRadius: Dp) : RoundedRectangularShape() {
    override fun corners(size: Size, layoutDirection: LayoutDirection, density: Density): Corners {
        val r = with(density) { cornerRadius.toPx() }.coerceIn(0f, size.minDimension / 2f)
        return Corners(r, r, r, r)
    }
}

/**
 * Ends fully rounded: every corner is half the shorter side.
 */
class Capsule : RoundedRectangularShape() {
    override fun corners(size: Size, layoutDirection: LayoutDirection, density: Density): Corners {
        val r = size.minDimension / 2f
        return Corners(r, r, r, r)
    }
}
