/*
 * Holds one slot of state. Each prepare call overwrites pending, so only the latest request
 * survives, and the class offers no way to clear it.
 */
package ir.braranix.app.coreui.navigation.animation

/**
 * The transition the next stack change should use. The binder prepares it right before it
 * changes the stack, so whoever draws the change reads the requested animation here.
 */
class NavigationTransitionRegistry {

    /**
     * Sealed, so a when over it is exhaustive. Push and Replace carry the entry animation, and Pop
     * carries what started it.
     */
    sealed interface Transition {
        data class Push(val animation: NavAnimation) : Transition
        data class Replace(val animation: NavAnimation) : Transition
        data class Pop(val source: PopSource) : Transition
    }

    /**
     * The last prepared transition; null until the first stack change.
     */
    var pending: Transition? = null
        private set

    fun preparePush(animation: NavAnimation) {
        pending = Transition.Push(animation)
    }

    fun prepareReplace(animation: NavAnimation) {
        pending = Transition.Replace(animation)
    }

    fun preparePop(source: PopSource) {
        pending = Transition.Pop(source)
    }
}
