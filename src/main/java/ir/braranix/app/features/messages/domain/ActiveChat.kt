package ir.braranix.app.features.messages.domain

/** The conversation currently open, if any. */
object ActiveChat {
    /**
     * Shared across the whole process; null means no conversation is open.
     */
    var conversationId: String? = null
}
