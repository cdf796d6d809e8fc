/*
 * Immutable glass settings hold a global switch plus the set of components opted out, and every
 * change produces a copy.
 */
package ir.braranix.app.coreui.designsystem.glass

data class AppGlassSettings(
    val enabled: Boolean = true,
    val disabledComponents: Set<AppGlassComponent> = emptySet(),
) {
    fun isEnabled(component: AppGlassComponent): Boolean {
        return enabled && isComponentEnabled(component)
    }

    fun isComponentEnabled(component: AppGlassComponent): Boolean {
        return component !in disabledComponents
    }

    /**
     * True only when the global switch is on and at least one AppGlassComponent entry is not in
     * disabledComponents.
     */
    val anyEnabled: Boolean
        get() =
            enabled &&
                AppGlassComponent.entries.any(::isComponentEnabled)

    /**
     * Disabling an already disabled component, or enabling one that is not in the set, yields an
     * equal copy.
     */
    fun withComponent(component: AppGlassComponent, enabled: Boolean): AppGlassSettings {
        return copy(
            disabledComponents = if (enabled) {
                disabledComponents - component
            } else {
                disabledComponents + component
            },
        )
    }
}
