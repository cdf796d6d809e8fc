package ir.braranix.app.coreui.component.textfield.transformation

import androidx.compose.ui.text.AnnotatedString
import androidx.compose.ui.text.input.OffsetMapping
import androidx.compose.ui.text.input.TransformedText
import androidx.compose.ui.text.input.VisualTransformation

/**
 * VisualTransformation that strips non-digits and formats numbers with thousands separators.
 * The offset mapping treats the original text as raw digits; the transformed text contains digits and commas.
 * OffsetMapping is implemented to keep cursor position consistent when commas are added/removed.
 */
class DecimalCommaVisualTransformation : VisualTransformation {
    override fun filter(text: AnnotatedString): TransformedText {
        val originalText = text.text
        // Keep only digits from the original
        val digitsOnly = buildString {
            for (ch in originalText) {
                if (ch.isDigit()) append(ch)
            }
        }
        // A value with no digits, even if it holds other characters, is shown as an empty field.
        if (digitsOnly.isEmpty()) {
            return TransformedText(AnnotatedString(""), object : OffsetMapping {
                override fun originalToTransformed(offset: Int): Int = 0
                override fun transformedToOriginal(offset: Int): Int = 0
            })
        }

        val formatted = formatWithCommas(digitsOnly)

        return TransformedText(AnnotatedString(formatted), DecimalCommaOffsetMapping(digitsOnly, formatted))
    }

    /**
     * Reversing lets chunked(3) group from the right, so "1234567" becomes "1,234,567" and only
     * the leading group can be shorter.
     */
    private fun formatWithCommas(value: String): String {
        // Insert a comma every three digits from the right side
        return value.reversed().chunked(3).joinToString(",").reversed()
    }
}
