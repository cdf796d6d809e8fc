/*
 * ProvideAppWindowState sets exactly one of isCompact, isMedium or isExpanded to true, and always
 * sets useBottomBar to the opposite of useNavigationRail.
 */
package ir.braranix.app.coreui.app.window

import androidx.compose.material3.windowsizeclass.WindowWidthSizeClass

data class AppWindowState(
    val widthSizeClass: WindowWidthSizeClass,
    val layoutType: AppLayoutType,
    val isCompact: Boolean,
    val isMedium: Boolean,
    val isExpanded: Boolean,
    val useBottomBar: Boolean,
    val useNavigationRail: Boolean,
)
