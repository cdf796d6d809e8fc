package ir.braranix.app.coreui.component.textfield.input

/**
 * تبدیل فاصله‌ها (space, tab, newline) به خط تیره (-).
 */
object SpacesToHyphenProcessor : InputProcessor {
    /**
     * A whole whitespace run becomes one hyphen: "a \t b" → "a-b".
     */
    override fun process(input: String): String = input.replace(Regex("\\s+"), "-")
}
