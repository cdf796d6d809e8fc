package ir.braranix.app.features.messages.application.usecase

import ir.braranix.app.core.network.ApiResult
import ir.braranix.app.features.messages.domain.repository.ChatRepository
import ir.braranix.app.features.profile.application.usecase.GetMeUseCase
import org.koin.core.annotation.Factory

/** Resolves the signed-in user id and binds the local store to that account. */
@Factory
class BindChatOwnerUseCase(
    private val getMeUseCase: GetMeUseCase,
    private val repository: ChatRepository,
) {
    /** @return the bound user id, or the repository's current owner id when the user can't be fetched. */
    suspend fun execute(): String? {
        // Any result other than Success counts as no user, whatever the error.
        val me = (getMeUseCase.execute() as? ApiResult.Success)?.data
        // On failure the store keeps its current owner rather than being rebound or cleared.
        if (me == null) return repository.ownerId()
        repository.bindOwner(me.id)
        return me.id
    }
}
