package ir.braranix.app.coreui.component.textfield.input

/**
 * کاهش چند خط تیره متوالی به یک خط تیره.
 * مثال: "---" → "-"
 */
object CollapseHyphenProcessor : InputProcessor {
    /**
     * Each run of two or more hyphens becomes one: "a--b---c" → "a-b-c".
     */
    override fun process(input: String): String = input.replace(Regex("-{2,}"), "-")
}
