/*
 * Displays a card number in groups of four characters joined by dashes, keeping at most the first
 * 16 input characters.
 */
package ir.braranix.app.coreui.component.textfield.transformation

import androidx.compose.ui.text.AnnotatedString
import androidx.compose.ui.text.input.OffsetMapping
import androidx.compose.ui.text.input.TransformedText
import androidx.compose.ui.text.input.VisualTransformation

/** Mask for bank card input: groups of 4 characters with `-` separators (16 characters total). */
class CardNumberVisualTransformation : VisualTransformation {
    override fun filter(text: AnnotatedString): TransformedText {
        // Characters past 16 are hidden from display only, because a visual transformation leaves
        // the field's value unchanged.
        val trimmed = text.text.take(16)
        // "12345" becomes "1234-5"; the last group may be shorter than four.
        val formatted = trimmed.chunked(4).joinToString("-")
        return TransformedText(AnnotatedString(formatted), CardNumberOffsetMapping(formatted, trimmed))
    }
}
