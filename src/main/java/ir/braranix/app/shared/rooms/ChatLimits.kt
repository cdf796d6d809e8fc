/*
 * Holds one shared compile-time constant, the integer 300, for chat rooms.
 */
package ir.braranix.app.shared.rooms

object ChatLimits {
    const val MAX_TEXT_LENGTH = 300
}
