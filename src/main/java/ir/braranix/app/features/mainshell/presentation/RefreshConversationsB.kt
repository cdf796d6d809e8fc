/*
 * Suspending call that only runs the conversations use case's refresh; no result is returned and
 * errors are not caught.
 */
package ir.braranix.app.features.mainshell.presentation

import ir.braranix.app.features.messages.application.usecase.GetConversationsUseCase

internal class RefreshConversationsB(
    private val getConversations: GetConversationsUseCase,
) {
    suspend operator fun invoke() {
        getConversations.refresh()
    }
}
