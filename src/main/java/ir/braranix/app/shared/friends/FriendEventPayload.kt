package ir.braranix.app.shared.friends

import kotlinx.serialization.Serializable

/** بدنه‌ی رویداد دوستی — کاربرِ مربوط به رویداد. */
@Serializable
data class FriendEventPayload(
    val user: FriendDto,
)
