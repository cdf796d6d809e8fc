/*
 * Wraps a list of avatar strings so kotlinx.serialization can encode and decode them.
 */
package ir.braranix.app.shared.users

import kotlinx.serialization.Serializable

@Serializable
data class AvatarListResponse(val avatars: List<String>)
