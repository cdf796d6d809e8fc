/*
 * Extends Compose padding values and picks a screen's horizontal padding from the current window
 * size. Both extension functions wrap the receiver in DelegatingPaddingValues, which reads the
 * receiver's padding each time a side is queried and adds fixed extra amounts, so later changes in
 * the base values, such as inset changes, still show through. The horizontal padding helper reads
 * AppWindow.current, so it must be called from composition.
 */
package ir.braranix.app.coreui.designsystem.scaffold

import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.runtime.Composable
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.LayoutDirection
import androidx.compose.ui.unit.dp
import ir.braranix.app.coreui.app.window.AppWindow

// Adds fixed extra amounts on top of the padding reported by the base values.
private class DelegatingPaddingValues(
    private val base: PaddingValues,
    private val extraLeft: Dp = 0.dp,
    private val extraTop: Dp = 0.dp,
    private val extraRight: Dp = 0.dp,
    private val extraBottom: Dp = 0.dp,
) : PaddingValues by base {
    /**
     * Left and right are absolute sides, so in a right-to-left layout the extra stays on the same
     * physical side; the helpers here pass equal left and right extras, so the result is symmetric
     * either way.
     */
    override fun calculateLeftPadding(layoutDirection: LayoutDirection): Dp {
        return base.calculateLeftPadding(layoutDirection) + extraLeft
    }

    /**
     * With a base top of 16.dp and an extra of 8.dp, this returns 24.dp.
     */
    override fun calculateTopPadding(): Dp {
        return base.calculateTopPadding() + extraTop
    }

    override fun calculateRightPadding(layoutDirection: LayoutDirection): Dp {
        return base.calculateRightPadding(layoutDirection) + extraRight
    }

    override fun calculateBottomPadding(): Dp {
        return base.calculateBottomPadding() + extraBottom
    }
}

/*
* Extends the receiver by [horizontal] on the left and right and by [vertical] on the top and bottom.
*/
fun PaddingValues.withExtraPadding(
    horizontal: Dp = 0.dp,
    vertical: Dp = 0.dp,
): PaddingValues {
    // Horizontal goes to both left and right and vertical to both top and bottom;
    // withExtraPadding(horizontal = 4.dp) on a base of 16.dp each side gives 20.dp left and right
    // with top and bottom unchanged.
    return DelegatingPaddingValues(
        base = this,
        extraLeft = horizontal,
        extraTop = vertical,
        extraRight = horizontal,
        extraBottom = vertical,
    )
}

/**
 * Only the bottom grows; the other three sides return the base values as they are.
 */
internal fun PaddingValues.withExtraBottomPadding(bottom: Dp): PaddingValues {
    return DelegatingPaddingValues(
        base = this,
        extraBottom = bottom,
    )
}

@Composable
internal fun screenHorizontalPadding(wide: Dp = 16.dp): Dp {
    // Compact windows always get 8.dp and ignore [wide]; every other window gets [wide], which
    // defaults to 16.dp.
    return if (AppWindow.current.isCompact) 8.dp else wide
}
