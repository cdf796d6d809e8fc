package ir.braranix.app.coreui.component.textfield.input

/**
 * Processor برای پردازش ورودی کاربر قبل از درج در TextField.
 */
interface InputProcessor {
    /**
     * Results get chained, so each implementation must accept any string, including empty.
     */
    fun process(input: String): String
}
