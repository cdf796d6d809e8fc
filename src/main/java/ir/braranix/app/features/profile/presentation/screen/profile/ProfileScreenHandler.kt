/*
 * Dispatches profile effects. The only effect kind is a wrapped CommonEffect, which is unwrapped
 * and passed with the screen controllers to handleCommonEffect. Koin's Factory annotation gives a
 * new instance on each request.
 */
package ir.braranix.app.features.profile.presentation.screen.profile

import ir.braranix.app.coreui.screen.base.BaseHandler
import ir.braranix.app.coreui.screen.base.ScreenControllers
import org.koin.core.annotation.Factory

@Factory
class ProfileScreenHandler :
    BaseHandler<ProfileContract.Event, ProfileContract.Effect, ProfileScreenViewModel> {
    override fun handleEffects(
        effect: ProfileContract.Effect,
        viewModel: ProfileScreenViewModel,
        controllers: ScreenControllers,
    ) {
        when (effect) {
            is ProfileContract.Effect.Common -> handleCommonEffect(effect.value, controllers)
        }
    }
}
