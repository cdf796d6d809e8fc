package ir.braranix.app.coreui.screen.base

import ir.braranix.app.coreui.screen.contract.CommonEffect
import ir.braranix.app.coreui.screen.contract.UiEffect
import ir.braranix.app.coreui.screen.contract.UiEvent

/**
 * Interface مشترک برای همه Handler ها
 *
 * @param EVENT نوع UI Event
 * @param EFFECT نوع UI Effect
 * @param VM نوع ViewModel
 */
interface BaseHandler<EVENT : UiEvent, EFFECT : UiEffect, VM : BaseViewModel<*, EVENT, EFFECT>> {

    /**
     * مدیریت Effects خاص صفحه
     */
    fun handleEffects(effect: EFFECT, viewModel: VM, controllers: ScreenControllers)

    /**
     * مدیریت Common Effects
     */
    fun handleCommonEffect(effect: CommonEffect, controllers: ScreenControllers): Boolean {
        // Screen handlers can override this to intercept some common effects and still fall back
        // to the shared handling for the rest.
        return CommonEffectHandler.handle(effect, controllers)
    }
}
