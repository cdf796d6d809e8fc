/*
 * Maps cursor positions between raw card characters and their dash-grouped display.
 */
package ir.braranix.app.coreui.component.textfield.transformation

import androidx.compose.ui.text.input.OffsetMapping

import kotlin.ranges.coerceAtLeast
import kotlin.ranges.coerceAtMost

internal class CardNumberOffsetMapping(
    private val formatted: String,
    private val trimmed: String
) : OffsetMapping {
    /**
     * Offset 8 gives 8 + 2 = 10, but "1234-5678" has length 9, so the result clamps to 9.
     */
    override fun originalToTransformed(offset: Int): Int =
        (offset + (offset.coerceAtMost(16) / 4)).coerceAtMost(formatted.length)

    /**
     * Every fifth display position is a dash, so offset 10 maps to 10 - 2 = 8.
     */
    override fun transformedToOriginal(offset: Int): Int =
        (offset - (offset / 5)).coerceAtLeast(0).coerceAtMost(trimmed.length)
}
