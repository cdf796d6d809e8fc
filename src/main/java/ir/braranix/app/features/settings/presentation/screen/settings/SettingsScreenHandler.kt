/*
 * Routes settings-screen effects to their handling; as a Koin factory, each request gets a new
 * handler.
 */
package ir.braranix.app.features.settings.presentation.screen.settings

import ir.braranix.app.coreui.screen.base.BaseHandler
import ir.braranix.app.coreui.screen.base.ScreenControllers
import org.koin.core.annotation.Factory

@Factory
class SettingsScreenHandler : BaseHandler<SettingsContract.Event, SettingsContract.Effect, SettingsScreenViewModel> {

    override fun handleEffects(
        effect: SettingsContract.Effect,
        viewModel: SettingsScreenViewModel,
        controllers: ScreenControllers,
    ) {
        // The when is exhaustive over the sealed Effect, so a new subtype will not compile until
        // it gets a branch here.
        when (effect) {
            is SettingsContract.Effect.Common -> handleCommonEffect(effect.value, controllers)
        }
    }
}
