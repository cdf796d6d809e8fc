package ir.braranix.app.coreui.component

/**
 * Converts every ASCII digit in the string to its Persian equivalent (۰-۹).
 */
fun String.toPersianDigits(): String = buildString(length) {
    for (c in this@toPersianDigits) {
        // Each digit maps to exactly one char, so length is kept: '7' gives 7 + 0x06F0 = 0x06F7,
        // which is '۷'. All other chars pass through.
        append(if (c in '0'..'9') (c - '0' + 0x06F0).toChar() else c)
    }
}

/**
 * The same as [String.toPersianDigits], called as a plain function.
 */
@JvmName("toPersianDigitsOf")
fun toPersianDigits(text: String): String = text.toPersianDigits()
