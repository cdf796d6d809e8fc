/*
 * Private suspend extension that forwards the peer argument unchanged to syncLatest.
 */
package ir.braranix.app.features.messages.presentation.screen.privateChat

private suspend fun PrivateChatScreenViewModel.bootstrapSyncLatest(peer: String) {
    syncLatest(peer)
}
