/*
 * NavigationTransitionRegistry.preparePop wraps this in a Pop transition.
 */
package ir.braranix.app.coreui.navigation.animation

/**
 * What started a pop: a back command or a finished swipe-back gesture, which has already moved
 * the screen off and so needs no exit animation of its own.
 */
enum class PopSource {
    Normal,
    Gesture,
}
