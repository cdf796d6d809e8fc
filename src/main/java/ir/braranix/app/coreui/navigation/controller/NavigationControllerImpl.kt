/*
 * Turns navigation requests into NavigationCommand values on a shared flow for a collector to
 * apply. Each public method wraps its arguments in one command and passes it to emitCommand, which
 * tries a non-suspending emit first and falls back to a coroutine on the main dispatcher.
 */
package ir.braranix.app.coreui.navigation.controller

import cafe.adriel.voyager.core.screen.Screen
import ir.braranix.app.coreui.navigation.animation.NavAnimation
import ir.braranix.app.coreui.navigation.animation.PopSource
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.launch

class NavigationControllerImpl : NavigationController {

    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.Main.immediate)

    /**
     * There is no replay, so a command emitted while nothing collects is dropped; the 64 extra
     * slots absorb bursts from slow collectors.
     */
    private val _commands = MutableSharedFlow<NavigationCommand>(extraBufferCapacity = 64)

    override val commands: SharedFlow<NavigationCommand> = _commands

    override fun push(screen: Screen, animation: NavAnimation) {
        emitCommand(NavigationCommand.Push(screen, animation))
    }

    override fun replace(screen: Screen, animation: NavAnimation) {
        emitCommand(NavigationCommand.Replace(screen, animation))
    }

    override fun replaceAll(screen: Screen, animation: NavAnimation) {
        emitCommand(NavigationCommand.ReplaceAll(screen, animation))
    }

    override fun pop(source: PopSource) {
        emitCommand(NavigationCommand.Pop(source))
    }

    override fun popUntil() {
        emitCommand(NavigationCommand.PopAll)
    }

    private fun emitCommand(command: NavigationCommand) {
        val emitted = _commands.tryEmit(command)
        // This is reached only when every buffer slot is full; the launched emit suspends until
        // space frees.
        if (!emitted) {
            scope.launch {
                _commands.emit(command)
            }
        }
    }

    fun dispose() {
        scope.cancel()
    }
}
