/*
 * Keeps only characters Char.isDigit accepts, non-Latin digits included; "a1-2b" becomes "12".
 */
package ir.braranix.app.coreui.component.textfield.input

/**
 * فقط ارقام را نگه می‌دارد.
 */
object DigitsOnlyProcessor : InputProcessor {
    override fun process(input: String): String = buildString {
        for (char in input) {
            if (char.isDigit()) append(char)
        }
    }
}
