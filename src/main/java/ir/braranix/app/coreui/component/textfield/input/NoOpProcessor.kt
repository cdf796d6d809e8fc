package ir.braranix.app.coreui.component.textfield.input

/**
 * بدون تبدیل؛ متن ورودی را بدون تغییر برمی‌گرداند.
 * برای زمانی که نیاز به تبدیل خاصی نیست.
 */
object NoOpProcessor : InputProcessor {
    /**
     * Placed anywhere in a composite chain, it changes nothing.
     */
    override fun process(input: String): String = input
}
