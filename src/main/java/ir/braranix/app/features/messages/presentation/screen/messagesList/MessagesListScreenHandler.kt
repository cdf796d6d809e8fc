/*
 * Passes each effect of the screen to shared handling; Koin's @Factory gives a new handler per
 * injection.
 */
package ir.braranix.app.features.messages.presentation.screen.messagesList

import ir.braranix.app.coreui.screen.base.BaseHandler
import ir.braranix.app.coreui.screen.base.ScreenControllers
import org.koin.core.annotation.Factory

@Factory
class MessagesListScreenHandler :
    BaseHandler<MessagesListContract.Event, MessagesListContract.Effect, MessagesListScreenViewModel> {
    override fun handleEffects(
        effect: MessagesListContract.Effect,
        viewModel: MessagesListScreenViewModel,
        controllers: ScreenControllers,
    ) {
        // Common is the only Effect variant; its CommonEffect is unwrapped and passed on with the
        // controllers.
        when (effect) {
            is MessagesListContract.Effect.Common -> handleCommonEffect(effect.value, controllers)
        }
    }
}
