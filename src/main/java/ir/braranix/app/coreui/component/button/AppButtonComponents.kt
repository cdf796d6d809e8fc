/*
 * Wraps each Material 3 button type (filled, tonal, outlined, text, icon, icon toggle and outlined
 * icon) so that it can draw a liquid-glass surface when a backdrop is available. Every wrapper
 * follows the same path. It resolves a backdrop for AppGlassComponent.Buttons, preferring the
 * floating-control backdrop over the app-wide one. It picks the container color for the current
 * state and hands both to liquidButtonGlass on the modifier, along with one
 * MutableInteractionSource that the Material button also receives. When a backdrop is resolved,
 * the Material container colors become transparent and its elevation and border are dropped; with
 * no backdrop, the Material styling is used as passed, with the border converted by asGlassBorder.
 */
package ir.braranix.app.coreui.component.button

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonColors
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.ButtonElevation
import androidx.compose.material3.FilledTonalButton
import androidx.compose.material3.IconButton
import androidx.compose.material3.IconButtonColors
import androidx.compose.material3.IconButtonDefaults
import androidx.compose.material3.IconToggleButton
import androidx.compose.material3.IconToggleButtonColors
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedIconButton
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Shape

import com.kyant.backdrop.Backdrop
import com.kyant.shapes.Capsule

import ir.braranix.app.coreui.component.navigation.localTopBarNavigationIcon
import ir.braranix.app.coreui.designsystem.glass.AppGlassComponent
import ir.braranix.app.coreui.designsystem.glass.appGlassBackdrop
import ir.braranix.app.coreui.designsystem.glass.asGlassBorder
import ir.braranix.app.coreui.designsystem.glass.LocalAppGlassBackdrop
import ir.braranix.app.coreui.designsystem.glass.LocalFloatingControlBackdrop
import ir.braranix.app.coreui.sound.rememberPopClick

/**
 * Filled button with defaults from ButtonDefaults.buttonColors and buttonElevation; isInteractive
 * is forwarded only to liquidButtonGlass, never to the Material Button.
 */
@Composable
fun AppButton(
    onClick: () -> Unit,
    modifier: Modifier = Modifier,
    enabled: Boolean = true,
    shape: Shape = Capsule(),
    colors: ButtonColors = ButtonDefaults.buttonColors(),
    elevation: ButtonElevation? = ButtonDefaults.buttonElevation(),
    border: BorderStroke? = null,
    contentPadding: PaddingValues = ButtonDefaults.ContentPadding,
    interactionSource: MutableInteractionSource? = null,
    isInteractive: Boolean = true,
    content: @Composable RowScope.() -> Unit
) {
    // appGlassBackdrop may return null, and every later choice between glass styling and plain
    // Material styling depends on whether effectiveBackdrop is null. A floating-control backdrop
    // provided by an enclosing scope takes priority over LocalAppGlassBackdrop.
    val effectiveBackdrop = appGlassBackdrop(
        component = AppGlassComponent.Buttons,
        backdrop = LocalFloatingControlBackdrop.current ?: LocalAppGlassBackdrop.current,
    )
    // A caller-supplied source is used as is; otherwise one is remembered so the same instance
    // survives recomposition. That single instance goes to both liquidButtonGlass and Button, so
    // the glass layer observes the interactions the Material button emits.
    val effectiveInteractionSource = interactionSource ?: remember { MutableInteractionSource() }
    // The glass tint follows the enabled state: enabled=false picks disabledContainerColor,
    // enabled=true picks containerColor.
    val containerColor = if (enabled) colors.containerColor else colors.disabledContainerColor
    // Button receives the callback returned by rememberPopClick, not the raw onClick.
    val safeOnClick = rememberPopClick(onClick)

    // The border always reaches liquidButtonGlass, while the Button itself only receives it when
    // no backdrop was resolved.
    Button(
        onClick = safeOnClick,
        modifier = modifier.liquidButtonGlass(
            backdrop = effectiveBackdrop,
            shape = shape,
            tint = containerColor,
            enabled = enabled,
            interactionSource = effectiveInteractionSource,
            isInteractive = isInteractive,
            border = border,
        ),
        enabled = enabled,
        shape = shape,
        colors = if (effectiveBackdrop != null) {
            // With a backdrop, the Material container is made transparent so it does not paint
            // over the glass drawn by the modifier; content colors are left as passed. For the
            // same reason, elevation and border become null whenever a backdrop exists, so the
            // default buttonElevation adds no Material shadow in that case.
            colors.copy(
                containerColor = Color.Transparent,
                disabledContainerColor = Color.Transparent,
            )
        } else colors,
        elevation = elevation.takeUnless { effectiveBackdrop != null },
        border = border
            .takeUnless { effectiveBackdrop != null }
            ?.asGlassBorder(),
        contentPadding = contentPadding,
        interactionSource = effectiveInteractionSource,
        content = content,
    )
}

/**
 * Same flow as AppButton, with filled-tonal defaults for colors and elevation.
 */
@Composable
fun AppFilledTonalButton(
    onClick: () -> Unit,
    modifier: Modifier = Modifier,
    enabled: Boolean = true,
    shape: Shape = Capsule(),
    colors: ButtonColors = ButtonDefaults.filledTonalButtonColors(),
    elevation: ButtonElevation? = ButtonDefaults.filledTonalButtonElevation(),
    border: BorderStroke? = null,
    contentPadding: PaddingValues = ButtonDefaults.ContentPadding,
    interactionSource: MutableInteractionSource? = null,
    isInteractive: Boolean = true,
    content: @Composable RowScope.() -> Unit
) {
    val effectiveBackdrop = appGlassBackdrop(
        component = AppGlassComponent.Buttons,
        backdrop = LocalFloatingControlBackdrop.current ?: LocalAppGlassBackdrop.current,
    )
    val effectiveInteractionSource = interactionSource ?: remember { MutableInteractionSource() }
    val containerColor = if (enabled) colors.containerColor else colors.disabledContainerColor
    val safeOnClick = rememberPopClick(onClick)

    FilledTonalButton(
        onClick = safeOnClick,
        modifier = modifier.liquidButtonGlass(
            backdrop = effectiveBackdrop,
            shape = shape,
            tint = containerColor,
            enabled = enabled,
            interactionSource = effectiveInteractionSource,
            isInteractive = isInteractive,
            border = border,
        ),
        enabled = enabled,
        shape = shape,
        colors = if (effectiveBackdrop != null) {
            colors.copy(
                containerColor = Color.Transparent,
                disabledContainerColor = Color.Transparent,
            )
        } else colors,
        elevation = elevation.takeUnless { effectiveBackdrop != null },
        border = border
            .takeUnless { effectiveBackdrop != null }
            ?.asGlassBorder(),
        contentPadding = contentPadding,
        interactionSource = effectiveInteractionSource,
        content = content,
    )
}

/**
 * The default border is built from the enabled parameter, so a disabled outlined button gets the
 * disabled outline unless a border is passed explicitly. elevation defaults to null, so takeUnless
 * below yields null with or without a backdrop.
 */
@Composable
fun AppOutlinedButton(
    onClick: () -> Unit,
    modifier: Modifier = Modifier,
    enabled: Boolean = true,
    shape: Shape = Capsule(),
    colors: ButtonColors = ButtonDefaults.outlinedButtonColors(),
    elevation: ButtonElevation? = null,
    border: BorderStroke? = ButtonDefaults.outlinedButtonBorder(enabled),
    contentPadding: PaddingValues = ButtonDefaults.ContentPadding,
    interactionSource: MutableInteractionSource? = null,
    isInteractive: Boolean = true,
    content: @Composable RowScope.() -> Unit
) {
    val effectiveBackdrop = appGlassBackdrop(
        component = AppGlassComponent.Buttons,
        backdrop = LocalFloatingControlBackdrop.current ?: LocalAppGlassBackdrop.current,
    )
    val effectiveInteractionSource = interactionSource ?: remember { MutableInteractionSource() }
    val containerColor = if (enabled) colors.containerColor else colors.disabledContainerColor
    val safeOnClick = rememberPopClick(onClick)

    OutlinedButton(
        onClick = safeOnClick,
        modifier = modifier.liquidButtonGlass(
            backdrop = effectiveBackdrop,
            shape = shape,
            tint = containerColor,
            enabled = enabled,
            interactionSource = effectiveInteractionSource,
            isInteractive = isInteractive,
            border = border,
        ),
        enabled = enabled,
        shape = shape,
        colors = if (effectiveBackdrop != null) {
            colors.copy(
                containerColor = Color.Transparent,
                disabledContainerColor = Color.Transparent,
            )
        } else colors,
        elevation = elevation.takeUnless { effectiveBackdrop != null },
        border = border
            .takeUnless { effectiveBackdrop != null }
            ?.asGlassBorder(),
        contentPadding = contentPadding,
        interactionSource = effectiveInteractionSource,
        content = content,
    )
}

/**
 * Text button whose default padding is TextButtonContentPadding; unlike most wrappers, it tells
 * liquidButtonGlass whether to draw a surface at all.
 */
@Composable
fun AppTextButton(
    onClick: () -> Unit,
    modifier: Modifier = Modifier,
    enabled: Boolean = true,
    shape: Shape = Capsule(),
    colors: ButtonColors = ButtonDefaults.textButtonColors(),
    elevation: ButtonElevation? = null,
    border: BorderStroke? = null,
    contentPadding: PaddingValues = ButtonDefaults.TextButtonContentPadding,
    interactionSource: MutableInteractionSource? = null,
    isInteractive: Boolean = true,
    content: @Composable RowScope.() -> Unit
) {
    val effectiveBackdrop = appGlassBackdrop(
        component = AppGlassComponent.Buttons,
        backdrop = LocalFloatingControlBackdrop.current ?: LocalAppGlassBackdrop.current,
    )
    val effectiveInteractionSource = interactionSource ?: remember { MutableInteractionSource() }
    val containerColor = if (enabled) colors.containerColor else colors.disabledContainerColor
    val safeOnClick = rememberPopClick(onClick)

    // Only a container with some opacity gets a glass surface, and the test uses the
    // state-resolved color. The default textButtonColors container is Color.Transparent, so alpha
    // is 0f, hasContainer is false and the button stays flat. Passing colors whose container has
    // alpha 0.4f turns the surface on.
    val hasContainer = containerColor.alpha > 0f
    TextButton(
        onClick = safeOnClick,
        modifier = modifier.liquidButtonGlass(
            backdrop = effectiveBackdrop,
            shape = shape,
            tint = containerColor,
            enabled = enabled,
            interactionSource = effectiveInteractionSource,
            isInteractive = isInteractive,
            drawSurface = hasContainer,
            border = border,
        ),
        enabled = enabled,
        shape = shape,
        colors = if (effectiveBackdrop != null) {
            colors.copy(
                containerColor = Color.Transparent,
                disabledContainerColor = Color.Transparent,
            )
        } else colors,
        elevation = elevation.takeUnless { effectiveBackdrop != null },
        border = border
            .takeUnless { effectiveBackdrop != null }
            ?.asGlassBorder(),
        contentPadding = contentPadding,
        interactionSource = effectiveInteractionSource,
        content = content,
    )
}

/**
 * Icon button with no elevation or border parameters; liquidButtonGlass receives no border here.
 */
@Composable
fun AppIconButton(
    onClick: () -> Unit,
    modifier: Modifier = Modifier,
    enabled: Boolean = true,
    colors: IconButtonColors = IconButtonDefaults.iconButtonColors(),
    interactionSource: MutableInteractionSource? = null,
    shape: Shape = Capsule(),
    isInteractive: Boolean = true,
    content: @Composable () -> Unit
) {
    val effectiveBackdrop = appGlassBackdrop(
        component = AppGlassComponent.Buttons,
        backdrop = LocalFloatingControlBackdrop.current ?: LocalAppGlassBackdrop.current,
    )
    val effectiveInteractionSource = interactionSource ?: remember { MutableInteractionSource() }
    val containerColor = if (enabled) colors.containerColor else colors.disabledContainerColor
    val safeOnClick = rememberPopClick(onClick)

    // False when the button sits in the top bar's navigation icon slot
    val isTopBarNavIcon = !localTopBarNavigationIcon.current
    // Trace: when localTopBarNavigationIcon.current is true, isTopBarNavIcon is false and
    // drawSurface is false; everywhere else drawSurface is true.
    IconButton(
        onClick = safeOnClick,
        modifier = modifier.liquidButtonGlass(
            backdrop = effectiveBackdrop,
            shape = shape,
            tint = containerColor,
            enabled = enabled,
            interactionSource = effectiveInteractionSource,
            isInteractive = isInteractive,
            drawSurface = isTopBarNavIcon,
        ),
        enabled = enabled,
        colors = if (effectiveBackdrop != null) {
            colors.copy(
                containerColor = Color.Transparent,
                disabledContainerColor = Color.Transparent,
            )
        } else colors,
        interactionSource = effectiveInteractionSource,
        shape = shape,
        content = content,
    )
}

/**
 * Toggle variant: onCheckedChange is handed straight to IconToggleButton without going through
 * rememberPopClick, and the tint depends on checked as well as enabled.
 */
@Composable
fun AppIconToggleButton(
    checked: Boolean,
    onCheckedChange: (Boolean) -> Unit,
    modifier: Modifier = Modifier,
    enabled: Boolean = true,
    colors: IconToggleButtonColors = IconButtonDefaults.iconToggleButtonColors(),
    interactionSource: MutableInteractionSource? = null,
    shape: Shape = Capsule(),
    isInteractive: Boolean = true,
    content: @Composable () -> Unit
) {
    val effectiveBackdrop = appGlassBackdrop(
        component = AppGlassComponent.Buttons,
        backdrop = LocalFloatingControlBackdrop.current ?: LocalAppGlassBackdrop.current,
    )
    val effectiveInteractionSource = interactionSource ?: remember { MutableInteractionSource() }
    // Branch order matters because disabled wins over checked. For example, enabled=false with
    // checked=true gives disabledContainerColor. enabled=true with checked=true gives
    // checkedContainerColor, and enabled=true with checked=false gives containerColor.
    val containerColor = when {
        !enabled -> colors.disabledContainerColor
        checked -> colors.checkedContainerColor
        else -> colors.containerColor
    }

    IconToggleButton(
        checked = checked,
        onCheckedChange = onCheckedChange,
        modifier = modifier.liquidButtonGlass(
            backdrop = effectiveBackdrop,
            shape = shape,
            tint = containerColor,
            enabled = enabled,
            interactionSource = effectiveInteractionSource,
            isInteractive = isInteractive,
        ),
        enabled = enabled,
        colors = if (effectiveBackdrop != null) {
            // checkedContainerColor is cleared too; otherwise a checked toggle would still paint
            // its Material container over the glass.
            colors.copy(
                checkedContainerColor = Color.Transparent,
                containerColor = Color.Transparent,
                disabledContainerColor = Color.Transparent,
            )
        } else colors,
        interactionSource = effectiveInteractionSource,
        shape = shape,
        content = content,
    )
}

/**
 * Outlined icon button whose default border, like AppOutlinedButton's, depends on enabled; it has
 * no elevation parameter.
 */
@Composable
fun AppOutlinedIconButton(
    onClick: () -> Unit,
    modifier: Modifier = Modifier,
    enabled: Boolean = true,
    shape: Shape = Capsule(),
    colors: IconButtonColors = IconButtonDefaults.outlinedIconButtonColors(),
    border: BorderStroke? = IconButtonDefaults.outlinedIconButtonBorder(enabled),
    interactionSource: MutableInteractionSource? = null,
    isInteractive: Boolean = true,
    content: @Composable () -> Unit
) {
    val effectiveBackdrop = appGlassBackdrop(
        component = AppGlassComponent.Buttons,
        backdrop = LocalFloatingControlBackdrop.current ?: LocalAppGlassBackdrop.current,
    )
    val effectiveInteractionSource = interactionSource ?: remember { MutableInteractionSource() }
    val containerColor = if (enabled) colors.containerColor else colors.disabledContainerColor
    val safeOnClick = rememberPopClick(onClick)

    OutlinedIconButton(
        onClick = safeOnClick,
        modifier = modifier.liquidButtonGlass(
            backdrop = effectiveBackdrop,
            shape = shape,
            tint = containerColor,
            enabled = enabled,
            interactionSource = effectiveInteractionSource,
            isInteractive = isInteractive,
            border = border,
        ),
        enabled = enabled,
        shape = shape,
        colors = if (effectiveBackdrop != null) {
            // Only container colors are cleared; content colors still come from the passed colors
            // in both the glass and non-glass cases.
            colors.copy(
                containerColor = Color.Transparent,
                disabledContainerColor = Color.Transparent,
            )
        } else colors,
        border = border
            .takeUnless { effectiveBackdrop != null }
            ?.asGlassBorder(),
        interactionSource = effectiveInteractionSource,
        content = content,
    )
}
