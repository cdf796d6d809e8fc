/*
 * Routes the create-room screen's effects to shared handling: each Effect is a Common wrapper, so
 * handleEffects unwraps it and passes the CommonEffect, with the screen controllers, to the base
 * handler. Koin creates a new instance each time one is requested.
 */
package ir.braranix.app.features.rooms.presentation.screen.createRoom

import ir.braranix.app.coreui.screen.base.BaseHandler
import ir.braranix.app.coreui.screen.base.ScreenControllers
import ir.braranix.app.coreui.screen.contract.CommonEffect
import org.koin.core.annotation.Factory

@Factory
class CreateRoomScreenHandler : BaseHandler<
        CreateRoomContract.Event,
        CreateRoomContract.Effect,
        CreateRoomScreenViewModel,
        > {

    override fun handleCommonEffect(
        effect: CommonEffect,
        controllers: ScreenControllers,
    ): Boolean {
        return super.handleCommonEffect(effect, controllers)
    }

    override fun handleEffects(
        effect: CreateRoomContract.Effect,
        viewModel: CreateRoomScreenViewModel,
        controllers: ScreenControllers,
    ) {
        // Exhaustive over the sealed Effect, so adding an Effect subtype requires a branch here;
        // the Boolean returned by handleCommonEffect is discarded.
        when (effect) {
            is CreateRoomContract.Effect.Common -> handleCommonEffect(effect.value, controllers)
        }
    }
}
