/*
 * Private suspend extension that passes the peer id straight to pollPresence and awaits it.
 */
package ir.braranix.app.features.messages.presentation.screen.privateChat

private suspend fun PrivateChatScreenViewModel.bootstrapPollPresence(peerId: String) {
    pollPresence(peerId)
}
