/*
 * Blocks or unblocks the peer through the safety use case. Only on success does it record the flag
 * on the conversation, reset friendship to NONE when blocking, and show a fixed confirmation. A
 * failure shows its message and leaves local state as it was.
 */
package ir.braranix.app.features.messages.presentation.screen.privateChat

import ir.braranix.app.features.safety.application.failureMessage
import ir.braranix.app.shared.friends.FriendshipStatus

internal suspend fun setPeerBlocked(
    viewModel: PrivateChatScreenViewModel,
    blocked: Boolean,
    peer: String,
    conversation: String
) {
    (
        if (!blocked) {
            viewModel.blockUserUseCase.unblock(peer)
        } else {
            viewModel.blockUserUseCase.block(peer)
        }
    ).failureMessage()?.let {
        viewModel.toast(it)
        return
    }
    viewModel.updatePeerBlockedUseCase.execute(conversation, blocked)
    if (blocked) viewModel.setState { copy(friendship = FriendshipStatus.NONE) }
    viewModel.toast(if (blocked) "کاربر مسدود شد" else "مسدودیت برداشته شد")
}
