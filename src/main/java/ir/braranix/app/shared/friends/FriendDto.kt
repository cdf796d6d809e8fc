package ir.braranix.app.shared.friends

import kotlinx.serialization.Serializable

/** نمایِ دوستِ یک کاربر. */
@Serializable
data class FriendDto(
    val userId: String,
    val displayName: String,
    val avatarId: String,
    /** تگ نمایشی. */
    val tag: String,
    /** زمان آغاز دوستی. */
    val since: Long,
)
