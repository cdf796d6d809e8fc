package ir.braranix.app.features.push.domain

import ir.braranix.app.core.network.ApiResult

/**
 * The platform argument is a plain wire string; callers here pass AppInfo.platform.wireValue.
 */
interface DeviceRepository {
    /** Registers (or re-registers) this device's push [token] for push delivery. */
    suspend fun register(token: String, platform: String): ApiResult<Unit>

    /** Unregisters [token] so it stops receiving pushes. */
    suspend fun unregister(token: String): ApiResult<Unit>
}
