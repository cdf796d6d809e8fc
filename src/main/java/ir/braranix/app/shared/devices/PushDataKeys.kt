package ir.braranix.app.shared.devices

/**
 * Keys used inside the `data` map of push payloads, together with the values
 * of the [TYPE] key.
 */
object PushDataKeys {
    /** Key naming the kind of push; its value is one of the `TYPE_*` constants. */
    const val TYPE = "type"

    /**
     * Further keys sit beside [TYPE] in the same data map.
     */
    const val USER_ID = "userId"
    const val CONVERSATION_ID = "conversationId"

    const val TYPE_FRIEND_REQUEST = "friend_request"
    const val TYPE_FRIEND_ACCEPTED = "friend_accepted"
    /**
     * Payload value is "dm", so both senders and receivers must match it.
     */
    const val TYPE_DIRECT_MESSAGE = "dm"
}
