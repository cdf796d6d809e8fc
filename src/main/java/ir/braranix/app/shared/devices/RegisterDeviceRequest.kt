package ir.braranix.app.shared.devices

import kotlinx.serialization.Serializable

/**
 * Wire contract for registering a device's push token.
 */
@Serializable
data class RegisterDeviceRequest(
    /** Push token for this installation. */
    val token: String,
    /** Platform of the device that produced the token. */
    val platform: String,
)
