package ir.braranix.app.shared.health

import kotlinx.serialization.Serializable

/**
 * Health check payload.
 *
 * @property status Reported health status.
 * @property service Service identifier.
 */
@Serializable
data class HealthResponse(
    val status: String,
    val service: String,
    val protocolVersion: Int,
)
