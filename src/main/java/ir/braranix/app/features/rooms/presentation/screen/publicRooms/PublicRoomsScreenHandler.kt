/*
 * Handles the public rooms screen's effects: because Effect has one variant, every effect is
 * unwrapped and passed with the screen controllers to handleCommonEffect.
 */
package ir.braranix.app.features.rooms.presentation.screen.publicRooms

import ir.braranix.app.coreui.screen.base.BaseHandler
import ir.braranix.app.coreui.screen.base.ScreenControllers
import org.koin.core.annotation.Factory

/**
 * Koin's Factory makes a new handler on each request.
 */
@Factory
class PublicRoomsScreenHandler :
    BaseHandler<
        PublicRoomsContract.Event,
        PublicRoomsContract.Effect,
        PublicRoomsScreenViewModel
        > {

    override fun handleEffects(
        effect: PublicRoomsContract.Effect,
        viewModel: PublicRoomsScreenViewModel,
        controllers: ScreenControllers,
    ) {
        // The when covers the sealed Effect, so adding a variant stops compiling until it is
        // handled here.
        when (effect) {
            is PublicRoomsContract.Effect.Common ->
                handleCommonEffect(effect.value, controllers)
        }
    }
}
