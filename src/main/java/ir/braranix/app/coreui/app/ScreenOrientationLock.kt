/*
 * Names the two orientations a screen can be locked to.
 */
package ir.braranix.app.coreui.app

enum class ScreenOrientationLock {
    LANDSCAPE,
    PORTRAIT,
}
