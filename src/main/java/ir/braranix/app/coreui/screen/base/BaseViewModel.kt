package ir.braranix.app.coreui.screen.base

import cafe.adriel.voyager.core.model.StateScreenModel
import ir.braranix.app.coreui.screen.contract.CommonEffect
import ir.braranix.app.coreui.screen.contract.UiEffect
import ir.braranix.app.coreui.screen.contract.UiEvent
import ir.braranix.app.coreui.screen.contract.UiState
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.asSharedFlow

/**
 * Base ViewModel برای Common Effects
 *
 * @param STATE نوع State
 * @param EVENT نوع Event
 * @param EFFECT نوع Effect
 */
abstract class BaseViewModel<STATE : UiState<EVENT>, EVENT : UiEvent, EFFECT : UiEffect>(
    initialState: STATE
) : StateScreenModel<STATE>(initialState) {

    /**
     * آیا این صفحه اولین صفحه در Path است؟
     */
    var isStartScreen: Boolean = true

    /**
     * منبع خصوصی Effect ها
     */
    private val _effect = MutableSharedFlow<EFFECT>(
        replay = 0,
        extraBufferCapacity = 1
    )
    val effect: SharedFlow<EFFECT> = _effect.asSharedFlow()

    /**
     * منبع خصوصی Common Effect ها
     */
    private val _commonEffect = MutableSharedFlow<CommonEffect>(
        replay = 0,
        extraBufferCapacity = 1
    )
    val commonEffect: SharedFlow<CommonEffect> = _commonEffect.asSharedFlow()

    /**
     * Public API - emit یک Effect
     */
    fun setEffect(builder: () -> EFFECT) {
        // With replay 0, an effect emitted while nothing collects is dropped. If a collector is
        // slow and the one-slot buffer is full, tryEmit returns false and the effect is lost. The
        // builder runs in either case.
        _effect.tryEmit(builder())
    }

    /**
     * Protected API - emit یک Common Effect
     */
    protected fun setCommonEffect(builder: () -> CommonEffect) {
        _commonEffect.tryEmit(builder())
    }

    /**
     * به‌روزرسانی State
     */
    fun setState(reducer: STATE.() -> STATE) {
        // The reducer reads state.value at call time. A result equal to the current state does not
        // notify StateFlow collectors.
        mutableState.value = state.value.reducer()
    }

    /**
     * مدیریت کردن همه‌ی چیزایی که میتونن از UI بیان
     */
    abstract fun handleEvents(event: EVENT)
}
