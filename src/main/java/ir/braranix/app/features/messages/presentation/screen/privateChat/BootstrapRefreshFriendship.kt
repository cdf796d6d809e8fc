/*
 * Private suspend extension that just calls and awaits the view model's refreshFriendship.
 */
package ir.braranix.app.features.messages.presentation.screen.privateChat

private suspend fun PrivateChatScreenViewModel.bootstrapRefreshFriendship() {
    refreshFriendship()
}
