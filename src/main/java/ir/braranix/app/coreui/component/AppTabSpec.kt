package ir.braranix.app.coreui.component

import org.jetbrains.compose.resources.DrawableResource

/** One tab entry: its Persian label, icon and badge count. */
data class AppTabSpec(
    val labelFa: String,
    val icon: DrawableResource,
    val badgeCount: Int = 0,
)
