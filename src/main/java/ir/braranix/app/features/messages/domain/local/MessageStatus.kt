package ir.braranix.app.features.messages.domain.local

/** Delivery state for a locally-originated message. */
enum class MessageStatus { SENT, SENDING, FAILED }
