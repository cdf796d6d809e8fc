/*
 * Wraps the blocked users in one serializable object whose list is encoded under "users".
 */
package ir.braranix.app.shared.safety

import kotlinx.serialization.Serializable

@Serializable
data class BlockedUsersResponse(val users: List<BlockedUserDto>)
