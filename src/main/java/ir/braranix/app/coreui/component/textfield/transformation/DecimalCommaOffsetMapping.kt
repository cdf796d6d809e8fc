/*
 * Maps cursor offsets between a digits-only string and its comma-formatted form by counting
 * digits, so commas never count as original positions.
 */
package ir.braranix.app.coreui.component.textfield.transformation

import androidx.compose.ui.text.input.OffsetMapping

import kotlin.ranges.coerceIn

internal class DecimalCommaOffsetMapping(
    private val digitsOnly: String,
    private val formatted: String
) : OffsetMapping {
    override fun originalToTransformed(offset: Int): Int {
        // Map original digit count to formatted index by counting digits inside formatted
        val target = offset.coerceIn(0, digitsOnly.length)
        var idx = 0
        var seenDigits = 0
        // Stops just after the target-th digit, so offset 4 in "1,234,567" lands at index 5,
        // before the next comma.
        while (idx < formatted.length && seenDigits < target) {
            if (formatted[idx].isDigit()) seenDigits++
            idx++
        }
        return idx.coerceIn(0, formatted.length)
    }

    override fun transformedToOriginal(offset: Int): Int {
        val target = offset.coerceIn(0, formatted.length)
        var countDigits = 0
        // Counts the digits before the offset, so index 5 in "1,234,567" maps back to 4.
        for (i in 0 until target) {
            if (formatted[i].isDigit()) countDigits++
        }
        return countDigits.coerceIn(0, digitsOnly.length)
    }
}
