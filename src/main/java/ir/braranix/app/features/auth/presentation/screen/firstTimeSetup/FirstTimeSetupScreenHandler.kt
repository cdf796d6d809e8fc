/*
 * Passes this screen's effects to the shared effect handling. Every Effect is a Common wrapper, so
 * handleEffects unwraps it and sends the CommonEffect, together with the controllers, to
 * handleCommonEffect.
 */
package ir.braranix.app.features.auth.presentation.screen.firstTimeSetup

import ir.braranix.app.coreui.screen.base.BaseHandler
import ir.braranix.app.coreui.screen.base.ScreenControllers
import ir.braranix.app.coreui.screen.contract.CommonEffect
import org.koin.core.annotation.Factory

@Factory
class FirstTimeSetupScreenHandler :
    BaseHandler<FirstTimeSetupContract.Event, FirstTimeSetupContract.Effect, FirstTimeSetupScreenViewModel> {

    /**
     * Only defers to BaseHandler's default and returns its Boolean unchanged.
     */
    override fun handleCommonEffect(effect: CommonEffect, controllers: ScreenControllers): Boolean {
        return super.handleCommonEffect(effect, controllers)
    }

    override fun handleEffects(
        effect: FirstTimeSetupContract.Effect,
        viewModel: FirstTimeSetupScreenViewModel,
        controllers: ScreenControllers
    ) {
        // This when is exhaustive over the sealed Effect, so adding an Effect subtype without a
        // branch here fails to compile; the Boolean is dropped.
        when (effect) {
            is FirstTimeSetupContract.Effect.Common ->
                handleCommonEffect(effect.value, controllers)
        }
    }
}
