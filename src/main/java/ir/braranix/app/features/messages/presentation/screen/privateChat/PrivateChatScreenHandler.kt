/*
 * Routes private chat effects to UI handling. Each Common effect is unwrapped and passed, with the
 * screen controllers, to the shared common-effect handler.
 */
package ir.braranix.app.features.messages.presentation.screen.privateChat

import ir.braranix.app.coreui.screen.base.BaseHandler
import ir.braranix.app.coreui.screen.base.ScreenControllers
import org.koin.core.annotation.Factory

/**
 * Koin's Factory annotation gives a new handler instance on each resolution.
 */
@Factory
class PrivateChatScreenHandler :
    BaseHandler<PrivateChatContract.Event, PrivateChatContract.Effect, PrivateChatScreenViewModel> {

    override fun handleEffects(
        effect: PrivateChatContract.Effect,
        viewModel: PrivateChatScreenViewModel,
        controllers: ScreenControllers,
    ) {
        when (effect) {
            is PrivateChatContract.Effect.Common -> handleCommonEffect(effect.value, controllers)
        }
    }
}
