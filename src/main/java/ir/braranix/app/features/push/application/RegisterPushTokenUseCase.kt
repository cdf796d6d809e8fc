package ir.braranix.app.features.push.application

import ir.braranix.app.features.push.domain.DeviceRepository
import ir.braranix.app.features.push.domain.PushBridge
import ir.braranix.app.platform.AppInfo
import org.koin.core.annotation.Factory

@Factory
class RegisterPushTokenUseCase(
    private val repository: DeviceRepository,
) {
    /** Resolves the current push token from the token provider and registers it. No-ops when no token yet. */
    suspend fun execute() {
        // A missing provider, a null token or any exception while fetching it all end the call
        // quietly, so nothing is registered.
        val token = runCatching { PushBridge.tokenProvider?.currentToken() }.getOrNull() ?: return
        register(token)
    }

    /** Registers [token] for this device's platform. */
    suspend fun register(token: String) {
        repository.register(token, AppInfo.platform.wireValue)
    }
}
