package ir.braranix.app.core.realtime

import kotlinx.serialization.Serializable

/**
 * Internal to the module, so only the realtime client builds or encodes it.
 */
@Serializable
internal data class AuthPayload(val token: String)
