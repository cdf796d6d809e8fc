/*
 * Slide is the only entry animation that a push or replace can request.
 */
package ir.braranix.app.coreui.navigation.animation

/**
 * How a pushed or replacing screen comes in.
 */
enum class NavAnimation {
    Slide,
}
