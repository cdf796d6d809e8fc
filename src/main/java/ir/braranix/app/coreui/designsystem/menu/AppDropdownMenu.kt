/*
 * Wraps the Material 3 dropdown menus so they can draw a glass surface over a captured overlay
 * snapshot. Both functions follow the same path. Glass is requested only while the menu is
 * expanded and menu glass is enabled. A snapshot is remembered, and appGlassBackdrop turns it into
 * a backdrop or null. A non-null backdrop makes the container transparent and adds an appGlass
 * modifier that exports a layer backdrop. Content then reads either that layer through
 * LocalAppGlassBackdrop or a plain surface backdrop of containerColor.
 */
package ir.braranix.app.coreui.designsystem.menu

import androidx.compose.foundation.ScrollState
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.rememberScrollState
import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.ExposedDropdownMenuBoxScope
import androidx.compose.material3.MenuDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Shape
import androidx.compose.ui.unit.DpOffset
import androidx.compose.ui.unit.dp
import androidx.compose.ui.window.PopupProperties

import com.kyant.backdrop.backdrops.rememberLayerBackdrop
import com.kyant.shapes.RoundedRectangle

import ir.braranix.app.coreui.designsystem.glass.AppGlassComponent
import ir.braranix.app.coreui.designsystem.glass.AppGlassStyle
import ir.braranix.app.coreui.designsystem.glass.LocalAppGlassBackdrop
import ir.braranix.app.coreui.designsystem.glass.LocalFloatingControlBackdrop
import ir.braranix.app.coreui.designsystem.glass.ProvideAppSurfaceBackdrop
import ir.braranix.app.coreui.designsystem.glass.appGlass
import ir.braranix.app.coreui.designsystem.glass.appGlassBackdrop
import ir.braranix.app.coreui.designsystem.glass.isAppGlassEnabled
import ir.braranix.app.coreui.designsystem.glass.rememberPreparedOverlaySnapshot

@Composable
fun AppDropdownMenu(
    expanded: Boolean,
    onDismissRequest: () -> Unit,
    modifier: Modifier = Modifier,
    offset: DpOffset = DpOffset(0.dp, 0.dp),
    scrollState: ScrollState = rememberScrollState(),
    properties: PopupProperties = PopupProperties(focusable = true),
    shape: Shape = RoundedRectangle(12.dp),
    containerColor: Color = MenuDefaults.containerColor,
    glassStyle: AppGlassStyle = AppGlassStyle.Dialog,
    content: @Composable ColumnScope.() -> Unit,
) {
    // Checking expanded first means captureEnabled is false whenever the menu is closed, whatever
    // the glass setting for Menus is.
    val appGlassEnabled = if (expanded) {
        isAppGlassEnabled(AppGlassComponent.Menus)
    } else {
        false
    }
    val capturedBackdropFrame = rememberPreparedOverlaySnapshot(
        captureEnabled = appGlassEnabled
    )

    // The result may be null, and that alone decides whether the menu renders as glass; everything
    // below branches on it.
    val overlayBackdrop = appGlassBackdrop(
        component = AppGlassComponent.Menus,
        backdrop = capturedBackdropFrame?.backdrop,
    )

    val isGlassRendering = overlayBackdrop != null
    val props = properties

    // The layer is created only for glass rendering and is handed to appGlass as exportedBackdrop,
    // so glass inside the menu content can sample the menu's own layer.
    val liquidBackdrop = if (isGlassRendering) {
        rememberLayerBackdrop()
    } else null
    val mod = if (!isGlassRendering) Modifier
    else {
        // The component is forced to Menus, so a caller-supplied style made for another component
        // still renders as menu glass.
        val desiredStyle = glassStyle
            .copy(
                component = AppGlassComponent.Menus
            )
        Modifier.appGlass(
            backdrop = overlayBackdrop,
            shape = shape,
            color = containerColor,
            style = desiredStyle,
            exportedBackdrop = liquidBackdrop,
        )
    }

    // The menu stays hidden until an overlay snapshot is available.
    val shouldShow = expanded && capturedBackdropFrame != null
    // The caller's modifier comes first and the glass modifier is appended after it.
    val modFinal = modifier.then(mod)
    // The container is transparent when glass renders, so the menu's own background does not paint
    // over the glass drawn by appGlass.
    val targetColor = if (isGlassRendering) Color.Transparent else containerColor

    DropdownMenu(
        expanded = shouldShow,
        onDismissRequest = onDismissRequest,
        modifier = modFinal,
        offset = offset,
        scrollState = scrollState,
        properties = props,
        shape = shape,
        containerColor = targetColor,
    ) {
        // Clearing this local keeps the menu items from picking up a floating-control backdrop
        // provided outside the menu.
        CompositionLocalProvider(LocalFloatingControlBackdrop provides null) {
            // liquidBackdrop is non-null exactly when isGlassRendering is true, so this branch
            // matches the container choice above.
            if (liquidBackdrop == null) {
                ProvideAppSurfaceBackdrop(
                    color = containerColor,
                ) {
                    content()
                }
            } else {
                CompositionLocalProvider(
                    LocalAppGlassBackdrop provides liquidBackdrop,
                ) {
                    content()
                }
            }
        }
    }
}

/**
 * Same glass pipeline as AppDropdownMenu for menus anchored in an ExposedDropdownMenuBox. It takes
 * no offset, popup properties or glass style.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun ExposedDropdownMenuBoxScope.AppExposedDropdownMenu(
    expanded: Boolean,
    onDismissRequest: () -> Unit,
    modifier: Modifier = Modifier,
    scrollState: ScrollState = rememberScrollState(),
    shape: Shape = RoundedRectangle(12.dp),
    containerColor: Color = MenuDefaults.containerColor,
    content: @Composable ColumnScope.() -> Unit,
) {
    val appGlassEnabled = if (expanded) {
        isAppGlassEnabled(AppGlassComponent.Menus)
    } else {
        false
    }
    val capturedBackdropFrame = rememberPreparedOverlaySnapshot(
        captureEnabled = appGlassEnabled
    )

    val overlayBackdrop = appGlassBackdrop(
        component = AppGlassComponent.Menus,
        backdrop = capturedBackdropFrame?.backdrop,
    )

    // The style is fixed to Dialog here, and the component is then overridden to Menus just as in
    // AppDropdownMenu.
    val style = AppGlassStyle.Dialog
    val isGlassRendering = overlayBackdrop != null

    val liquidBackdrop = if (isGlassRendering) {
        rememberLayerBackdrop()
    } else null

    val mod = if (!isGlassRendering) Modifier
    else {
        val desiredStyle = style
            .copy(
                component = AppGlassComponent.Menus
            )
        Modifier.appGlass(
            backdrop = overlayBackdrop,
            shape = shape,
            color = containerColor,
            style = desiredStyle,
            exportedBackdrop = liquidBackdrop,
        )
    }

    // The menu stays hidden until an overlay snapshot is available.
    val shouldShow = expanded && capturedBackdropFrame != null
    val modFinal = modifier.then(mod)
    // Transparent only while glass renders; otherwise the caller's containerColor fills the menu.
    val targetColor = if (isGlassRendering) Color.Transparent else containerColor

    ExposedDropdownMenu(
        expanded = shouldShow,
        onDismissRequest = onDismissRequest,
        modifier = modFinal,
        scrollState = scrollState,
        shape = shape,
        containerColor = targetColor,
    ) {
        // The content sees the same locals as in AppDropdownMenu: no floating-control backdrop,
        // plus either the exported glass layer or a surface backdrop of containerColor.
        CompositionLocalProvider(LocalFloatingControlBackdrop provides null) {
            if (liquidBackdrop == null) {
                ProvideAppSurfaceBackdrop(color = containerColor) { content() }
            } else {
                CompositionLocalProvider(LocalAppGlassBackdrop provides liquidBackdrop) { content() }
            }
        }
    }
}
