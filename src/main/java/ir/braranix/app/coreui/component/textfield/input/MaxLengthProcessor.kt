package ir.braranix.app.coreui.component.textfield.input

/**
 * محدود کردن حداکثر طول ورودی
 */
class MaxLengthProcessor(private val maxLength: Int) : InputProcessor {
    /**
     * Counts UTF-16 chars. Zero gives an empty string, and a negative maxLength throws.
     */
    override fun process(input: String): String = input.take(maxLength)
}
