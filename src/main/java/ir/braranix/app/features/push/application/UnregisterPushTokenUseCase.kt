/*
 * Unregisters the device's current push token, read from PushBridge's shared provider, through
 * DeviceRepository.
 */
package ir.braranix.app.features.push.application

import ir.braranix.app.features.push.domain.DeviceRepository
import ir.braranix.app.features.push.domain.PushBridge
import org.koin.core.annotation.Factory

@Factory
class UnregisterPushTokenUseCase(
    private val repository: DeviceRepository,
) {
    /** Unregisters the current token. No-ops without a token. */
    suspend fun execute() {
        // An unset provider, a null token or an exception from currentToken all return without
        // calling the repository.
        val token = runCatching { PushBridge.tokenProvider?.currentToken() }.getOrNull() ?: return
        repository.unregister(token)
    }
}
