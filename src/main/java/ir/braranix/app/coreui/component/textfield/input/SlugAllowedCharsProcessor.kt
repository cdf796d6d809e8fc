package ir.braranix.app.coreui.component.textfield.input

/**
 * فقط حروف لاتین کوچک (a-z)، اعداد (0-9) و خط تیره (-) مجاز هستند.
 */
object SlugAllowedCharsProcessor : InputProcessor {
    override fun process(input: String): String = buildString {
        for (char in input) {
            // Uppercase is dropped rather than converted, so lowercase first: "Ab-1" → "b-1".
            when (char) {
                in 'a'..'z', in '0'..'9', '-' -> append(char)
            }
        }
    }
}
