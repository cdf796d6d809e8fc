package ir.braranix.app.coreui.component.textfield.input

/**
 * تبدیل تمام حروف به حروف کوچک
 */
object LowercaseProcessor : InputProcessor {
    /**
     * Uses the invariant locale, so output never depends on device language.
     */
    override fun process(input: String): String = input.lowercase()
}
