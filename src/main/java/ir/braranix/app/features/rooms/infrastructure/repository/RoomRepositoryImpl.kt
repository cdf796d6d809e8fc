/*
 * Exposes room discovery, creation and joining as one repository, reading over HTTP and joining
 * through the realtime client. The three discovery reads return the decoded response envelope to
 * safeCall and come back as ApiResult. Creation runs through runCommand, which turns both error
 * envelopes and thrown exceptions into RoomCommandResult.Failure. Joining folds the realtime
 * client's Result into the same RoomCommandResult shape. Every command path rethrows cancellation
 * rather than reporting it as a failure.
 */
package ir.braranix.app.features.rooms.infrastructure.repository

import io.ktor.client.HttpClient
import io.ktor.client.call.body
import io.ktor.client.request.get
import io.ktor.client.request.post
import io.ktor.client.request.setBody
import io.ktor.http.ContentType
import io.ktor.http.contentType

import ir.braranix.app.core.network.ApiResult
import ir.braranix.app.core.network.apiV1BaseUrl
import ir.braranix.app.core.network.safeCall
import ir.braranix.app.core.realtime.RealtimeClient
import ir.braranix.app.core.realtime.RoomCommandException
import ir.braranix.app.features.rooms.domain.model.RoomActionError
import ir.braranix.app.features.rooms.domain.model.RoomCommandResult
import ir.braranix.app.features.rooms.domain.repository.RoomRepository
import ir.braranix.app.shared.common.ApiResponse
import ir.braranix.app.shared.rooms.CreateRoomRequest
import ir.braranix.app.shared.rooms.RoomStateDto
import ir.braranix.app.shared.rooms.RoomSummaryDto
import ir.braranix.app.shared.rooms.RoomVisibility

import java.util.concurrent.CancellationException

import org.koin.core.annotation.Single

/**
 * Implements [RoomRepository] using Ktor for HTTP calls and [RealtimeClient] for joining rooms.
 * Failures come back as [ApiResult] errors or [RoomCommandResult.Failure]; only cancellation is rethrown.
 */
@Single(binds = [RoomRepository::class])
class RoomRepositoryImpl(
    private val client: HttpClient,
    private val realtime: RealtimeClient,
) : RoomRepository {

    // --- Discovery (read-only) ---------------------------------------------

    override suspend fun listOpenRooms(gameId: String): ApiResult<List<RoomSummaryDto>> = safeCall {
        // The gameId is inserted straight into the path, and the decoded envelope is what safeCall
        // receives.
        client.get("$apiV1BaseUrl/games/$gameId/rooms").body<ApiResponse<List<RoomSummaryDto>>>()
    }

    override suspend fun listAllPublicRooms(): ApiResult<List<RoomSummaryDto>> = safeCall {
        client.get("$apiV1BaseUrl/rooms/public").body<ApiResponse<List<RoomSummaryDto>>>()
    }

    override suspend fun previewByCode(code: String): ApiResult<RoomSummaryDto> = safeCall {
        // The join code is used as a path segment here, while joinByCode sends the same kind of
        // code to the realtime client instead.
        client.get("$apiV1BaseUrl/rooms/by-code/$code").body<ApiResponse<RoomSummaryDto>>()
    }

    // --- Lifecycle -----------------------------------------------------------

    override suspend fun createRoom(gameId: String, visibility: RoomVisibility): RoomCommandResult<RoomStateDto> =
        runCommand {
            // The JSON content type tells the configured serializer how to encode the
            // CreateRoomRequest body.
            client.post("$apiV1BaseUrl/rooms") {
                contentType(ContentType.Application.Json)
                setBody(CreateRoomRequest(gameId, visibility))
            }.body<ApiResponse<RoomStateDto>>()
        }

    /**
     * Joining goes through the realtime channel, so its errors arrive as a Result failure rather
     * than an ApiResponse.Error envelope.
     */
    override suspend fun joinByCode(code: String): RoomCommandResult<RoomStateDto> =
        realtime.joinRoom(code = code).fold(
            onSuccess = { RoomCommandResult.Success(it) },
            onFailure = { throwable ->
                // Never swallow cancellation; rethrow it instead of mapping it to a network error.
                if (throwable is CancellationException) throw throwable
                RoomCommandResult.Failure(
                    when (throwable) {
                        is RoomCommandException -> RoomActionError.from(throwable)
                        else -> RoomActionError.network(throwable)
                    },
                )
            },
        )

    /** Runs a room command, mapping error envelopes and transport failures to [RoomActionError]. */
    private suspend fun runCommand(block: suspend () -> ApiResponse<RoomStateDto>): RoomCommandResult<RoomStateDto> =
        try {
            // Calling block inside the try means a failed request or body decoding is caught
            // below, while a server error envelope is mapped here.
            when (val response = block()) {
                is ApiResponse.Success -> RoomCommandResult.Success(response.data)
                is ApiResponse.Error -> RoomCommandResult.Failure(
                    RoomActionError.from(code = response.code, message = response.message, details = response.details),
                )
            }
        } catch (e: CancellationException) {
            // This catch must stay ahead of the Exception catch, because CancellationException is
            // itself an Exception and would otherwise become a network failure.
            throw e
        } catch (e: Exception) {
            // Any other thrown exception becomes a network error, such as a dropped connection or
            // an undecodable body.
            RoomCommandResult.Failure(RoomActionError.network(e))
        }
}
