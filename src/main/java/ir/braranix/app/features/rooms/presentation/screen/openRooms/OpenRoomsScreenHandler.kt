/*
 * Koin creates a new instance on each injection. It passes each screen effect on, and wrapped
 * common effects go to the shared base handling.
 */
package ir.braranix.app.features.rooms.presentation.screen.openRooms

import ir.braranix.app.coreui.screen.base.BaseHandler
import ir.braranix.app.coreui.screen.base.ScreenControllers
import ir.braranix.app.coreui.screen.contract.CommonEffect
import ir.braranix.app.features.rooms.presentation.screen.openRooms.OpenRoomsContract.Effect
import ir.braranix.app.features.rooms.presentation.screen.openRooms.OpenRoomsContract.Event
import org.koin.core.annotation.Factory

@Factory
class OpenRoomsScreenHandler : BaseHandler<Event, Effect, OpenRoomsScreenViewModel> {

    /**
     * Returns whatever the base reports, and handleEffects ignores that Boolean.
     */
    override fun handleCommonEffect(effect: CommonEffect, controllers: ScreenControllers): Boolean {
        return super.handleCommonEffect(effect, controllers)
    }

    override fun handleEffects(
        effect: Effect,
        viewModel: OpenRoomsScreenViewModel,
        controllers: ScreenControllers
    ) {
        // This covers every case of the sealed Effect, so a new Effect subtype will not compile
        // until it is handled here.
        when (effect) {
            is Effect.Common -> handleCommonEffect(effect.value, controllers)
        }
    }
}
