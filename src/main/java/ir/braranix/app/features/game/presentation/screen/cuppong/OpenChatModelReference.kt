/*
 * Wraps a chat model's open() as a zero-argument callable reference, so invoking it opens that
 * model's chat.
 */
package ir.braranix.app.features.game.presentation.screen.cuppong

import ir.braranix.app.features.game.presentation.chat.GameChatScreenModel
import kotlin.jvm.functions.Function0
import kotlin.jvm.internal.FunctionReferenceImpl

private class OpenChatModelReference(model: GameChatScreenModel) :
    FunctionReferenceImpl(0, model, GameChatScreenModel::class.java, "open", "open()V", 0),
    Function0<Any?> {
    /**
     * The receiver is the model passed to the superclass constructor, so this cast matches it.
     */
    override fun invoke() {
        (receiver as GameChatScreenModel).open()
    }
}
