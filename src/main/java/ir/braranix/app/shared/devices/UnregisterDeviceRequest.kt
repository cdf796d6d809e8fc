package ir.braranix.app.shared.devices

import kotlinx.serialization.Serializable

/**
 * Wire contract for removing a device's push token.
 */
@Serializable
data class UnregisterDeviceRequest(
    /** The push token to remove. */
    val token: String,
)
