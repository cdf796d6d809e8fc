/*
 * Holds two prebuilt icon composables as object fields, created once so code in this package can
 * reuse the same lambda instances. The check icon has a literal tint, and the mobile icon uses the
 * theme's secondary text colour.
 */
package ir.braranix.app.features.auth.presentation.screen.email

import androidx.compose.runtime.Composable
import androidx.compose.runtime.internal.composableLambdaInstance
import androidx.compose.ui.graphics.Color

import ir.braranix.app.coreui.component.AppIcon
import ir.braranix.app.coreui.generated.resources.Res
import ir.braranix.app.coreui.generated.resources.fi_rr_check
import ir.braranix.app.coreui.generated.resources.fi_rr_mobile
import ir.braranix.app.coreui.theme.AppColors

@Suppress("UNCHECKED_CAST")
internal object ComposableSingletonsEmailEntryScreenKt {

    /**
     * composableLambdaInstance pairs the lambda with a fixed key. The false argument marks it as
     * untracked, which holds because the body captures nothing.
     */
    internal val checkIcon: @Composable () -> Unit = composableLambdaInstance(
        1614118152,
        false,
        @Composable {
            AppIcon(
                icon = Res.drawable.fi_rr_check,
                tint = Color(0xFF34C759),
            )
        },
    ) as @Composable () -> Unit

    /**
     * Unlike checkIcon, this tint is read from AppColors each time the icon composes.
     */
    internal val mobileIcon: @Composable () -> Unit = composableLambdaInstance(
        1597039843,
        false,
        @Composable {
            AppIcon(
                icon = Res.drawable.fi_rr_mobile,
                tint = AppColors.textSecondary,
            )
        },
    ) as @Composable () -> Unit
}
