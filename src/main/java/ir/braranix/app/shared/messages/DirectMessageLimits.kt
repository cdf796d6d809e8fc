package ir.braranix.app.shared.messages

/**
 * Limits for direct message input and paging.
 */
object DirectMessageLimits {
    const val MAX_TEXT_LENGTH = 1000
    const val MAX_CLIENT_ID_LENGTH = 64
    const val MAX_REPLY_PREVIEW_LENGTH = 100
    /**
     * At 30 it stays below MAX_PAGE_SIZE (100), so the default never exceeds the cap.
     */
    const val DEFAULT_PAGE_SIZE = 30
    const val MAX_PAGE_SIZE = 100
}
