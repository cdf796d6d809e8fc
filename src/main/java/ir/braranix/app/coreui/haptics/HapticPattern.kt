/*
 * Gives three VibrationPatterns timings cue names that callers can play by meaning.
 */
package ir.braranix.app.coreui.haptics

/** Named haptic cues, each played as one of the [VibrationPatterns]. */
enum class HapticPattern(val pattern: LongArray) {
    Success(VibrationPatterns.Victory),
    Error(VibrationPatterns.PieceCaptured),
    ConfirmationGentle(VibrationPatterns.YourTurn),
}
