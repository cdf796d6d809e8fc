package ir.braranix.app.coreui.component.textfield.input

import ir.braranix.app.coreui.component.textfield.CompositeInputProcessor

/**
 * هلپر برای ساخت CompositeInputProcessor از چند پراسسور.
 */
fun inputProcessorOf(vararg processors: InputProcessor): InputProcessor =
    CompositeInputProcessor(processors.toList())
