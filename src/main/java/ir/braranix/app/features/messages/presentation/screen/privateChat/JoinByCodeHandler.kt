/*
 * Joins a room by code in a coroutine launched on the given scope, then routes the result: success
 * pushes the joined room's lobby, an ALREADY_IN_ROOM failure resumes that room's lobby, and other
 * failures show their message as a notification.
 */
package ir.braranix.app.features.messages.presentation.screen.privateChat

import ir.braranix.app.coreui.screen.base.ScreenControllers
import ir.braranix.app.features.rooms.application.usecase.JoinRoomByCodeUseCase
import ir.braranix.app.features.rooms.domain.model.RoomCommandResult
import ir.braranix.app.features.rooms.presentation.screen.lobby.LobbyScreen
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

class JoinByCodeHandler(
    private val scope: CoroutineScope,
    private val joinByCode: JoinRoomByCodeUseCase,
    private val controllers: ScreenControllers,
) : (String) -> Unit {
    override fun invoke(code: String) {
        scope.launch {
            when (val r = joinByCode.execute(code)) {
                is RoomCommandResult.Success ->
                    controllers.navigation.push(LobbyScreen(roomId = r.data.room.id, startedNow = r.data.startedNow))
                is RoomCommandResult.Failure -> {
                    val err = r.error
                    val roomId = err.roomId
                    // ALREADY_IN_ROOM alone is not enough: with a null room id there is no lobby
                    // to resume, so the notification is shown instead.
                    if (err.code == "ALREADY_IN_ROOM" && roomId != null) {
                        controllers.navigation.push(LobbyScreen(roomId = roomId, resuming = true))
                    } else {
                        controllers.notification.show(err.messageFa)
                    }
                }
            }
        }
    }
}
