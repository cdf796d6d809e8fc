/*
 * Builds a no-argument click callback that reports the current value with the suffix appended.
 */
package ir.braranix.app.features.messages.presentation.screen.privateChat

internal class AppendSuffixAction(
    private val onValueChange: (String) -> Unit,
    private val value: String,
    private val suffix: String,
) : Function0<Unit> {
  override operator fun invoke() {
    onValueChange(value + suffix)
  }
}
