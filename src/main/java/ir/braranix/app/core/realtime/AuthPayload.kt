package ir.braranix.app.core.realtime

import kotlinx.serialization.Serializable

/**
 * Private to this file, so only code here can build or encode it.
 */
@Serializable
private data class AuthPayload(val token: String)
