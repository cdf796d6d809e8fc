/*
 * Maps room error codes to Persian fallback messages; a code missing from the table gets the
 * UNKNOWN message.
 */
package ir.braranix.app.shared.rooms

/**
 * Error codes of room commands and their Persian messages, used when the server sends a code
 * without a message.
 */
object RoomErrorCodes {
    const val UNKNOWN = "UNKNOWN"
    const val FORBIDDEN = "FORBIDDEN"
    const val ROOM_NOT_FOUND = "ROOM_NOT_FOUND"
    const val ROOM_FULL = "ROOM_FULL"
    const val ALREADY_IN_ROOM = "ALREADY_IN_ROOM"
    const val NOT_OWNER = "NOT_OWNER"
    const val UPDATE_REQUIRED = "UPDATE_REQUIRED"

    private val messages = mapOf(
        UNKNOWN to "خطای ناشناخته، دوباره تلاش کنید",
        FORBIDDEN to "اجازه‌ی این کار را ندارید",
        ROOM_NOT_FOUND to "اتاق پیدا نشد",
        ROOM_FULL to "اتاق پر است",
        ALREADY_IN_ROOM to "شما در اتاق دیگری هستید",
        NOT_OWNER to "فقط سازنده‌ی اتاق می‌تواند این کار را بکند",
        UPDATE_REQUIRED to "برای این بازی برنامه را به‌روز کنید",
    )

    /**
     * getValue cannot fail, because UNKNOWN is always a key. For example, messageFa("TIMEOUT")
     * returns the UNKNOWN text.
     */
    fun messageFa(code: String): String = messages[code] ?: messages.getValue(UNKNOWN)
}
