/*
 * Private suspend extension forwarding the peer id unchanged to the view model's observeLive.
 */
package ir.braranix.app.features.messages.presentation.screen.privateChat

private suspend fun PrivateChatScreenViewModel.bootstrapObserveLive(peerId: String) {
    observeLive(peerId)
}
