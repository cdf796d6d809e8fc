/*
 * Rewrites the ten Extended Arabic-Indic digits U+06F0 to U+06F9 as ASCII 0 to 9 and passes every
 * other character through unchanged.
 */
package ir.braranix.app.coreui.component.textfield.input

/**
 * تبدیل ارقام فارسی (۰-۹) به ارقام انگلیسی (0-9).
 */
object PersianToEnglishDigitsProcessor : InputProcessor {
    /**
     * The builder is presized to input.length because each character maps to exactly one
     * character.
     */
    override fun process(input: String): String = buildString(input.length) {
        for (char in input) {
            append(
                when (char) {
                    '\u06F0' -> '0' // ۰
                    '\u06F1' -> '1' // ۱
                    '\u06F2' -> '2' // ۲
                    '\u06F3' -> '3' // ۳
                    '\u06F4' -> '4' // ۴
                    '\u06F5' -> '5' // ۵
                    '\u06F6' -> '6' // ۶
                    '\u06F7' -> '7' // ۷
                    '\u06F8' -> '8' // ۸
                    '\u06F9' -> '9' // ۹
                    else -> char
                }
            )
        }
    }
}
