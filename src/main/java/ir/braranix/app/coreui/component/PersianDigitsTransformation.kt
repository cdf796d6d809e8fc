package ir.braranix.app.coreui.component

import androidx.compose.ui.text.AnnotatedString
import androidx.compose.ui.text.input.OffsetMapping
import androidx.compose.ui.text.input.TransformedText
import androidx.compose.ui.text.input.VisualTransformation

/**
 * Displays typed ASCII digits as Persian (۰-۹) while keeping the underlying
 * input value untouched.
 */
object PersianDigitsTransformation : VisualTransformation {
    /**
     * Identity mapping holds because toPersianDigits keeps every character at its index. Only the
     * plain text is kept, so span styles are dropped.
     */
    override fun filter(text: AnnotatedString): TransformedText =
        TransformedText(AnnotatedString(text.text.toPersianDigits()), OffsetMapping.Identity)
}
