package ir.braranix.app.coreui.component.textfield.input

/**
 * Trim کردن خط تیره از شروع و پایان.
 */
object TrimHyphenProcessor : InputProcessor {
    /**
     * Strips all leading and trailing hyphens and keeps inner ones: "--a-b--" → "a-b".
     */
    override fun process(input: String): String = input.trim('-')
}
