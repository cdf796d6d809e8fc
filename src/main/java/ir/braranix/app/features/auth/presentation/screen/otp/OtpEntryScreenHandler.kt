/*
 * Sends code entry effects to the shared handling. The only Effect is Common, which is unwrapped
 * and passed on with the controllers.
 */
package ir.braranix.app.features.auth.presentation.screen.otp

import ir.braranix.app.coreui.screen.base.BaseHandler
import ir.braranix.app.coreui.screen.base.ScreenControllers
import ir.braranix.app.coreui.screen.contract.CommonEffect
import org.koin.core.annotation.Factory

/**
 * Koin builds a new instance for each request.
 */
@Factory
class OtpEntryScreenHandler :
    BaseHandler<OtpEntryContract.Event, OtpEntryContract.Effect, OtpEntryScreenViewModel> {

    /**
     * Only defers to BaseHandler's default.
     */
    override fun handleCommonEffect(effect: CommonEffect, controllers: ScreenControllers): Boolean {
        return super.handleCommonEffect(effect, controllers)
    }

    override fun handleEffects(
        effect: OtpEntryContract.Effect,
        viewModel: OtpEntryScreenViewModel,
        controllers: ScreenControllers
    ) {
        // This when is exhaustive over the sealed Effect, so a new subtype needs a branch here.
        when (effect) {
            is OtpEntryContract.Effect.Common -> handleCommonEffect(effect.value, controllers)
        }
    }
}
