/*
 * Routes effects from EmailEntryScreenViewModel to the screen controllers. Each Common effect goes
 * to handleCommonEffect, and the viewModel argument is left unused. Koin's @Factory creates a new
 * handler on each request.
 */
package ir.braranix.app.features.auth.presentation.screen.email

import ir.braranix.app.coreui.screen.base.BaseHandler
import ir.braranix.app.coreui.screen.base.ScreenControllers

import org.koin.core.annotation.Factory

@Factory
class EmailEntryScreenHandler : BaseHandler<
    EmailEntryScreenContract.Event,
    EmailEntryScreenContract.Effect,
    EmailEntryScreenViewModel,
> {
    override fun handleEffects(
        effect: EmailEntryScreenContract.Effect,
        viewModel: EmailEntryScreenViewModel,
        controllers: ScreenControllers,
    ) {
        // The when is exhaustive over the sealed Effect, so adding a subtype breaks compilation
        // here until it gets a branch.
        when (effect) {
            is EmailEntryScreenContract.Effect.Common -> handleCommonEffect(effect.value, controllers)
        }
    }
}
