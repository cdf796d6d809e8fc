/*
 * Turns the chat model's toggleOpen into a no-argument function object bound to the given
 * GameChatScreenModel.
 */
package ir.braranix.app.features.game.presentation.screen.explodingkittens

import ir.braranix.app.features.game.presentation.chat.GameChatScreenModel
import kotlin.jvm.functions.Function0
import kotlin.jvm.internal.FunctionReferenceImpl

private class ExplodingKittensChatToggleFunction(
    receiver: GameChatScreenModel,
) : FunctionReferenceImpl(0, receiver, GameChatScreenModel::class.java, "toggleOpen", "toggleOpen()V", 0),
    Function0<Any?> {
    override fun invoke() {
        invokeToggleOpen()
    }

    /**
     * FunctionReferenceImpl keeps the receiver untyped, so it is cast back before toggleOpen is
     * called.
     */
    fun invokeToggleOpen() {
        (receiver as GameChatScreenModel).toggleOpen()
    }
}
