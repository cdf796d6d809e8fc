package ir.braranix.app.coreui.component.textfield

import ir.braranix.app.coreui.component.textfield.input.InputProcessor

/**
 * ترکیب چند InputProcessor به صورت زنجیره‌ای.
 * متن وارد شده از اولین پراسسور عبور می‌کند و خروجی آن به دومی داده می‌شود و ...
 */
class CompositeInputProcessor(private val processors: List<InputProcessor>) : InputProcessor {
    /**
     * Order matters, since each processor sees the previous output. An empty list returns input
     * unchanged.
     */
    override fun process(input: String): String {
        return processors.fold(input) { current, processor -> processor.process(current) }
    }
}
