/*
 * Provides in-memory test doubles for the session's collaborators: token storage, an auth
 * repository, a device repository and a profile repository. The auth and device fakes append to
 * one shared calls list, so a test can check the order of logout and push unregistration in a
 * single log. testSession wires these fakes into a real SessionManager, and me builds a sample
 * MeResponse.
 */
package ir.braranix.app.features.auth.data

import io.ktor.client.HttpClient
import ir.braranix.app.core.network.ApiResult
import ir.braranix.app.features.auth.application.usecase.LogoutUseCase
import ir.braranix.app.features.auth.application.usecase.RefreshTokenUseCase
import ir.braranix.app.features.auth.domain.repository.AuthRepository
import ir.braranix.app.features.messages.infrastructure.local.InMemoryChatLocalStore
import ir.braranix.app.features.push.application.UnregisterPushTokenUseCase
import ir.braranix.app.features.push.domain.DeviceRepository
import ir.braranix.app.shared.auth.OtpRequestResponse
import ir.braranix.app.shared.auth.OtpVerifyResponse
import ir.braranix.app.shared.auth.RefreshResponse
import ir.braranix.app.features.profile.domain.repository.ProfileRepository
import ir.braranix.app.shared.users.AvatarListResponse
import ir.braranix.app.shared.users.HeadToHeadResponse
import ir.braranix.app.shared.users.MeResponse
import ir.braranix.app.shared.users.PlayerStatsResponse
import ir.braranix.app.shared.users.PublicProfileResponse

/** Test doubles for the session's collaborators; every call is written to [calls]. */
internal class MemoryTokens(var access: String? = null, var refresh: String? = null) : TokenStorage {
    /**
     * Stores both tokens together, and clear drops both, so the pair never ends up half-set.
     */
    override suspend fun saveTokens(accessToken: String, refreshToken: String) {
        access = accessToken; refresh = refreshToken
    }
    override suspend fun getAccessToken() = access
    override suspend fun getRefreshToken() = refresh
    override suspend fun clear() { access = null; refresh = null }
}

/**
 * Each result is a var, so a test sets the outcome it needs before acting.
 */
internal class FakeAuthRepository(val calls: MutableList<String> = mutableListOf()) : AuthRepository {
    var otpResult: ApiResult<OtpRequestResponse> = ApiResult.Success(OtpRequestResponse(60, 120))
    /**
     * Verification fails by default, so a login succeeds only if the test supplies a success.
     */
    var verifyResult: ApiResult<OtpVerifyResponse> = ApiResult.NetworkError(IllegalStateException())

    /**
     * also returns the configured result unchanged and records the call after it.
     */
    override suspend fun requestOtp(email: String) = otpResult.also { calls += "otp $email" }
    override suspend fun verifyOtp(email: String, code: String) = verifyResult.also { calls += "verify $email $code" }
    /**
     * Google login shares verifyResult with OTP verification, so one setting covers both sign-in
     * paths.
     */
    override suspend fun googleLogin(idToken: String, accessToken: String?) = verifyResult.also { calls += "google $idToken" }
    /**
     * Any refresh through this fake throws IllegalStateException instead of returning a result.
     */
    override suspend fun refresh(refreshToken: String): ApiResult<RefreshResponse> = error("unused")
    /**
     * Records the refresh token handed to logout and always reports success.
     */
    override suspend fun logout(refreshToken: String): ApiResult<Unit> {
        calls += "logout $refreshToken"
        return ApiResult.Success(Unit)
    }
}

/**
 * Writes to the list it is given; testSession passes auth.calls so device calls join the auth log.
 */
internal class FakeDevices(private val calls: MutableList<String>) : DeviceRepository {
    override suspend fun register(token: String, platform: String): ApiResult<Unit> {
        calls += "register $token $platform"
        return ApiResult.Success(Unit)
    }
    override suspend fun unregister(token: String): ApiResult<Unit> {
        calls += "unregister $token"
        return ApiResult.Success(Unit)
    }
}

/**
 * Builds a real SessionManager on fakes; the default HttpClient is created with no configuration.
 */
internal fun testSession(
    tokens: TokenStorage = MemoryTokens(),
    auth: FakeAuthRepository = FakeAuthRepository(),
    chat: InMemoryChatLocalStore = InMemoryChatLocalStore(),
) = SessionManager(tokens, RefreshTokenUseCase(auth), LogoutUseCase(auth), chat, UnregisterPushTokenUseCase(FakeDevices(auth.calls)), HttpClient())

/**
 * The tag is TAG followed by the id, so each id gives a distinct tag.
 */
internal fun me(id: String = "u1", name: String = "کاربر") =
    MeResponse(id, name, "1", "TAG$id", "0912***4567", "2024-01-01")

internal class FakeProfiles(private val calls: MutableList<String> = mutableListOf()) : ProfileRepository {
    // Null means updateMe echoes the request; setting a value forces that result instead.
    var updateResult: ApiResult<MeResponse>? = null

    override suspend fun getMe(): ApiResult<MeResponse> = ApiResult.Success(me())
    override suspend fun updateMe(displayName: String?, avatarId: String?): ApiResult<MeResponse> {
        calls += "update $displayName $avatarId"
        // A null displayName falls back to the default name in the returned profile.
        return updateResult ?: ApiResult.Success(me(name = displayName ?: "کاربر"))
    }
    override suspend fun getAvatars(): ApiResult<AvatarListResponse> = ApiResult.Success(AvatarListResponse(listOf("1", "2", "3")))
    override suspend fun getPublicProfile(tag: String): ApiResult<PublicProfileResponse> = error("unused")
    override suspend fun getPlayer(userId: String): ApiResult<PublicProfileResponse> = error("unused")
    override suspend fun getPlayerStats(userId: String): ApiResult<PlayerStatsResponse> = error("unused")
    override suspend fun getHeadToHead(userId: String): ApiResult<HeadToHeadResponse> = error("unused")
}
