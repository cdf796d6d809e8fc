/*
 * Applies navigation commands to a Voyager navigator for as long as this composable stays in
 * composition. It collects the controller's command flow and handles each command in turn. Before
 * a push, replace, pop or replace-all changes the stack, it hands that command's animation or pop
 * source to the transition registry.
 */
package ir.braranix.app.coreui.navigation.controller

import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import cafe.adriel.voyager.navigator.Navigator
import ir.braranix.app.coreui.navigation.animation.NavigationTransitionRegistry

@Composable
fun NavigationBinder(
    navigator: Navigator,
    controller: NavigationController,
    registry: NavigationTransitionRegistry,
) {
    // Collection restarts whenever the navigator, controller or registry instance changes, and it
    // is cancelled when this composable leaves composition.
    LaunchedEffect(navigator, controller, registry) {
        controller.commands.collect { command ->
            when (command) {
                is NavigationCommand.Push -> {
                    // The registry is prepared before the navigator changes the stack.
                    registry.preparePush(command.animation)
                    navigator.push(command.screen)
                }

                is NavigationCommand.Replace -> {
                    registry.prepareReplace(command.animation)
                    navigator.replace(command.screen)
                }

                is NavigationCommand.Pop -> {
                    registry.preparePop(command.source)
                    navigator.pop()
                }

                NavigationCommand.PopAll -> {
                    // This branch takes no registry step, and the root screen is kept.
                    navigator.popUntilRoot()
                }

                is NavigationCommand.ReplaceAll -> {
                    registry.prepareReplace(command.animation)
                    navigator.replaceAll(command.screen)
                }
            }
        }
    }
}
